/*
 * Models one choice about whether to keep a program's recording, pairing a program id with a flag.
 * Gson reads and writes it as JSON under snake_case keys, and Android passes it between components
 * as a Parcelable. Equality, hashing and toString all cover the same two fields. The Parcel writer
 * and the Parcel constructor must handle those fields in the same order.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * Retain single recording request object
 */
@ApiModel(description = "Retain single recording request object.")
public class RetainSingleRecordingRequest implements Parcelable {
    /**
     * Starts as an empty string rather than null, but the Parcel constructor can still restore
     * null if null was written.
     */
    @SerializedName("program_id")
    private String programId = "";

    @SerializedName("retain_this_recording")
    private Boolean retainThisRecording = Boolean.FALSE;

    public RetainSingleRecordingRequest() {}

    @Override
    public final boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RetainSingleRecordingRequest retainSingleRecordingRequest = (RetainSingleRecordingRequest) o;
        // Objects.equals treats two null fields as equal, so instances rebuilt from a Parcel with
        // null values still compare correctly.
        return Objects.equals(this.programId, retainSingleRecordingRequest.programId)
                && Objects.equals(this.retainThisRecording, retainSingleRecordingRequest.retainThisRecording);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(programId, retainThisRecording);
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class RetainSingleRecordingRequest {\n");

        sb.append("    programId: ").append(toIndentedString(programId)).append("\n");
        sb.append("    retainThisRecording: ").append(toIndentedString(retainThisRecording)).append("\n");
        sb.append("}");
        return sb.toString();
    }


    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // For example, a value "a\nb" becomes "a\n    b", so a multi-line nested value stays
        // aligned under its field label.
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: programId first,
        // then retainThisRecording.
        dest.writeValue(programId);
        dest.writeValue(retainThisRecording);
    }

    /** Constructor to build RetainSingleRecordingRequest instance from Parcel */
    public RetainSingleRecordingRequest(Parcel in) {
        // A null class loader is enough here because String and Boolean are built-in Parcel value
        // types.
        this.programId = (String) in.readValue(null);
        this.retainThisRecording = (Boolean) in.readValue(null);
    }

    public static final Parcelable.Creator<RetainSingleRecordingRequest> CREATOR = new ParcelableCreator<>(0);
}
