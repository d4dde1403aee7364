// Stand-in for androidx.media3 (not served): a group of formats of one content (for example the renditions of one audio language).
package androidx.media3.common;

import androidx.annotation.Nullable;

public final class TrackGroup {
    public final int length;
    public final String id;
    public final int type;
    private final Format[] formats;

    public TrackGroup(Format... formats) {
        this("", formats);
    }

    public TrackGroup(String id, Format... formats) {
        this.id = id;
        this.formats = formats;
        this.length = formats.length;
        // An empty format list gives TRACK_TYPE_UNKNOWN instead of IllegalArgumentException, and
        // an unrecognised sample MIME type is not retried with the container type as media3 does.
        this.type = formats.length == 0 ? C.TRACK_TYPE_UNKNOWN : typeOf(formats[0].sampleMimeType != null
                ? formats[0].sampleMimeType : formats[0].containerMimeType);
    }

    public Format getFormat(int index) {
        return formats[index];
    }

    private static int typeOf(@Nullable String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith("text/") || mimeType.equals("application/x-subrip")
                || mimeType.equals("application/ttml+xml") || mimeType.equals("application/cea-608")
                || mimeType.equals("application/cea-708") || mimeType.equals("application/x-mp4-vtt")) {
            return C.TRACK_TYPE_TEXT;
        } else if (mimeType.equals("application/id3") || mimeType.equals("application/x-emsg")) {
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }
}
