// Stand-in for androidx.media3 (not served): a media item, an id and the URI (and MIME type) to play.
package androidx.media3.common;

import android.net.Uri;

import androidx.annotation.Nullable;

/**
 * No equals or hashCode here, so two items built from the same URI compare unequal, unlike media3,
 * where MediaItem compares by value.
 */
public final class MediaItem {
    public static final String DEFAULT_MEDIA_ID = "";
    public static final MediaItem EMPTY = new Builder().build();

    public final String mediaId;
    @Nullable public final LocalConfiguration localConfiguration;

    private MediaItem(String mediaId, @Nullable LocalConfiguration localConfiguration) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
    }

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    public static final class LocalConfiguration {
        public final Uri uri;
        @Nullable public final String mimeType;

        private LocalConfiguration(Uri uri, @Nullable String mimeType) {
            this.uri = uri;
            this.mimeType = mimeType;
        }
    }

    public static final class Builder {
        private String mediaId;
        private Uri uri;
        private String mimeType;

        public Builder setMediaId(String mediaId) {
            this.mediaId = mediaId;
            return this;
        }

        public Builder setUri(@Nullable String uri) {
            return setUri(uri == null ? null : Uri.parse(uri));
        }

        public Builder setUri(@Nullable Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(@Nullable String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public MediaItem build() {
            return new MediaItem(mediaId != null ? mediaId : DEFAULT_MEDIA_ID,
                    uri != null ? new LocalConfiguration(uri, mimeType) : null);
        }
    }
}
