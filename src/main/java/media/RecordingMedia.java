package media;

/**
 * The recording side of a played item: its time range, shard and ids for the media URL template
 * (MediaUrlBuilder) and the stream session. RecordingItem implements it.
 */
public interface RecordingMedia {
    String getShardId();

    long getStartTime();

    long getEndTime();

    boolean isStartOver();

    String getRecordingUid();

    String getRecordingChannelId();

    String getRecordingMid();

    boolean isChannel();
}
