/*
 * Holds string descriptors of a media item. Gson fills it from JSON, mapping provider_id to
 * providerId, and it is passed between Android components as a Parcelable. The parcel constructor
 * reads the six fields in the order writeToParcel writes them, so the two must change together.
 * Equality and hashing use five fields and leave providerId out.
 */
package com.symerex.client.rest.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class MediaData implements Parcelable {
    public static final Creator<MediaData> CREATOR = new Creator<MediaData>() {
        @Override
        public MediaData createFromParcel(Parcel source) {
            return new MediaData(source);
        }

        @Override
        public MediaData[] newArray(int size) {
            return new MediaData[size];
        }
    };
    public String artifact_type;
    public String media_class;
    public String media_id;
    public String media_aspect_ratio;
    public String duration;
    @SerializedName("provider_id")
    public String providerId;


    /**
     * Only this constructor sets every field to ""; the others leave the fields they do not take
     * as null.
     */
    public MediaData() {
        artifact_type = "";
        media_class = "";
        media_id = "";
        media_aspect_ratio = "";
        duration = "";
        providerId = "";
    }

    /**
     * providerId stays null here.
     */
    public MediaData(String artifact_type, String media_class, String media_id, String media_aspect_ratio, String duration) {
        this.artifact_type = artifact_type;
        this.media_class = media_class;
        this.media_id = media_id;
        this.media_aspect_ratio = media_aspect_ratio;
        this.duration = duration;
    }

    /**
     * Both duration and providerId stay null here.
     */
    public MediaData(String artifact_type, String media_class, String media_id, String media_aspect_ratio) {
        this.artifact_type = artifact_type;
        this.media_class = media_class;
        this.media_id = media_id;
        this.media_aspect_ratio = media_aspect_ratio;
    }

    /**
     * Reads are positional and must match the write order exactly; if one is out of place, every
     * later field receives the wrong value.
     */
    public MediaData(Parcel in) {
        this.artifact_type = in.readString();
        this.media_class = in.readString();
        this.media_id = in.readString();
        this.media_aspect_ratio = in.readString();
        this.duration = in.readString();
        this.providerId = in.readString();
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds only strings, no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requiring the exact same class means an instance of a subclass never equals a plain
        // MediaData.
        if (o == null || getClass() != o.getClass()) return false;
        MediaData mediaData = (MediaData) o;
        // providerId is not compared, so two items that differ only in provider are equal.
        return Objects.equals(artifact_type, mediaData.artifact_type) &&
                Objects.equals(media_class, mediaData.media_class) &&
                Objects.equals(media_id, mediaData.media_id) &&
                Objects.equals(media_aspect_ratio, mediaData.media_aspect_ratio) &&
                Objects.equals(duration, mediaData.duration);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps equal objects at equal
        // hash codes.
        return Objects.hash(artifact_type, media_class, media_id, media_aspect_ratio, duration);
    }

    @Override
    public String toString() {
        // Prints only media_class, media_id and providerId.
        return "MediaData{" +
                "media_class='" + media_class + '\'' +
                ", media_id='" + media_id + '\'' +
                ", providerId='" + providerId + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the parcel constructor's read order field for field.
        dest.writeString(this.artifact_type);
        dest.writeString(this.media_class);
        dest.writeString(this.media_id);
        dest.writeString(this.media_aspect_ratio);
        dest.writeString(this.duration);
        dest.writeString(this.providerId);
    }
}
