// Stand-in for androidx.tvprovider (not served): a row of the TV provider's Watch Next table, read from a cursor or built
// with the Builder, and written back as ContentValues.
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public final class WatchNextProgram {
    public static final int INVALID_INT_VALUE = -1;
    public static final long INVALID_LONG_VALUE = -1;

    private final ContentValues values;

    private WatchNextProgram(Builder builder) {
        values = builder.values;
    }

    public long getId() {
        Long id = values.getAsLong("_id");
        return id == null ? INVALID_LONG_VALUE : id;
    }

    public boolean isBrowsable() {
        Integer browsable = values.getAsInteger("browsable");
        return browsable != null && browsable == 1;
    }

    public int getLastPlaybackPositionMillis() {
        Integer position = values.getAsInteger("last_playback_position_millis");
        return position == null ? INVALID_INT_VALUE : position;
    }

    // The row id goes in the URI, and the provider does not let apps write "browsable".
    public ContentValues toContentValues() {
        ContentValues copy = new ContentValues(values);
        copy.remove("_id");
        copy.remove("browsable");
        return copy;
    }

    /**
     * Copies every column under its own name, nulls included, so unknown columns later return
     * through toContentValues; media3 reads only the known Watch Next columns and skips null ones.
     */
    public static WatchNextProgram fromCursor(Cursor cursor) {
        Builder builder = new Builder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_INTEGER:
                    builder.values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    builder.values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    builder.values.put(column, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    builder.values.put(column, cursor.getBlob(i));
                    break;
                default:
                    builder.values.putNull(column);
                    break;
            }
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return "WatchNextProgram{" + values + "}";
    }

    /**
     * Offers only these setters; media3's Builder has many more, such as content id and poster
     * aspect ratio.
     */
    public static final class Builder {
        private final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        public Builder(WatchNextProgram other) {
            values = new ContentValues(other.values);
        }

        public Builder setType(int type) {
            values.put("type", type);
            return this;
        }

        public Builder setWatchNextType(int watchNextType) {
            values.put("watch_next_type", watchNextType);
            return this;
        }

        public Builder setTitle(String title) {
            values.put("title", title);
            return this;
        }

        public Builder setDescription(String description) {
            values.put("short_description", description);
            return this;
        }

        public Builder setLastEngagementTimeUtcMillis(long lastEngagementTimeUtcMillis) {
            values.put("last_engagement_time_utc_millis", lastEngagementTimeUtcMillis);
            return this;
        }

        public Builder setLastPlaybackPositionMillis(int lastPlaybackPositionMillis) {
            values.put("last_playback_position_millis", lastPlaybackPositionMillis);
            return this;
        }

        public Builder setDurationMillis(int durationMillis) {
            values.put("duration_millis", durationMillis);
            return this;
        }

        public Builder setIntentUri(Uri intentUri) {
            values.put("intent_uri", intentUri == null ? null : intentUri.toString());
            return this;
        }

        public Builder setInternalProviderId(String internalProviderId) {
            values.put("internal_provider_id", internalProviderId);
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            values.put("poster_art_uri", posterArtUri == null ? null : posterArtUri.toString());
            return this;
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(this);
        }
    }
}
