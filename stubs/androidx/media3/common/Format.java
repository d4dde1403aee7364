// Stand-in for androidx.media3 (not served): a track format with the fields the code reads, built with Format.Builder.
package androidx.media3.common;

import androidx.annotation.Nullable;

public final class Format {
    public static final int NO_VALUE = -1;

    @Nullable public final String id;
    @Nullable public final String label;
    @Nullable public final String language;
    public final int bitrate;
    @Nullable public final String codecs;
    @Nullable public final String containerMimeType;
    @Nullable public final String sampleMimeType;
    public final int width;
    public final int height;
    public final float frameRate;

    private Format(Builder b) {
        id = b.id;
        label = b.label;
        language = b.language;
        bitrate = b.bitrate;
        codecs = b.codecs;
        containerMimeType = b.containerMimeType;
        sampleMimeType = b.sampleMimeType;
        width = b.width;
        height = b.height;
        frameRate = b.frameRate;
    }

    @Override
    public String toString() {
        // Leaves out the channel count and sample rate that media3 appends in a second bracket, so
        // logged audio formats show less here.
        return "Format(" + id + ", " + label + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", "
                + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "])";
    }

    public static final class Builder {
        private String id;
        private String label;
        private String language;
        private int bitrate = NO_VALUE;
        private String codecs;
        private String containerMimeType;
        private String sampleMimeType;
        private int width = NO_VALUE;
        private int height = NO_VALUE;
        private float frameRate = NO_VALUE;

        public Builder setId(@Nullable String id) {
            this.id = id;
            return this;
        }

        public Builder setLabel(@Nullable String label) {
            this.label = label;
            return this;
        }

        public Builder setLanguage(@Nullable String language) {
            this.language = language;
            return this;
        }

        /**
         * Only an average bitrate can be set here, and it goes straight into bitrate; in media3,
         * bitrate takes the peak bitrate when one is set and falls back to the average.
         */
        public Builder setAverageBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setCodecs(@Nullable String codecs) {
            this.codecs = codecs;
            return this;
        }

        public Builder setContainerMimeType(@Nullable String mimeType) {
            this.containerMimeType = mimeType;
            return this;
        }

        public Builder setSampleMimeType(@Nullable String mimeType) {
            this.sampleMimeType = mimeType;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setFrameRate(float frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
