package media;

import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.mediaengine.PlayerType;

import app.veltalix.VeltaLix;

/**
 * What a player, the stream session and the media URL builder need to know about the item being
 * played. PlaybackItem (LiveItem, VodItem, RecordingItem) implements it.
 */
public interface MediaParams {
    VeltaLix getSource();

    String getTitle();

    long getDuration();

    PlayerType getPlayerType();

    long getResumePosition();

    String getPlaybackUrl();

    void release();

    void stop();

    String getContentId();

    String getChannelId();

    String getMediaId();

    String getMediaClass();

    MediaConstants.MEDIA_TYPE getMediaType();

    String getCategory();

    String getGenre();

    String getAudioLanguage();

    String getAspectRatio();

    String getChildProtectionRating();

    boolean isDaiEnabled();

    PlaybackConfiguration getPlaybackConfiguration();

    String getSkuId();

    String getSwitchGroup();

    boolean isDrmProtected();

    String getZoneId();
}
