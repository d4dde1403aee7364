/*
 * Wraps a list of single retain requests under one JSON key, so several retain choices travel in a
 * single body. It uses the same Gson naming, value-based equality, indented toString and
 * Parcelable handling as the single-entry class. The Parcel writer and the Parcel constructor each
 * move the whole list as one value.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Contains list of retain single recording request object
 */
@ApiModel(description = "Contains list of retain single recording request objects.")
public class RetainSingleRecordingRequests implements Parcelable {
    /**
     * Starts as an empty ArrayList, so a newly built instance serializes an empty list rather than
     * null. The Parcel constructor replaces it with whatever list was written.
     */
    @SerializedName("retain_single_recording_request")
    private List<RetainSingleRecordingRequest> retainSingleRecordingRequest = new ArrayList<>();

    public RetainSingleRecordingRequests() {}

    @Override
    public final boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RetainSingleRecordingRequests retainSingleRecordingRequests = (RetainSingleRecordingRequests) o;
        // List equality compares elements in order using RetainSingleRecordingRequest.equals, so
        // the same entries in a different order are not equal.
        return Objects.equals(this.retainSingleRecordingRequest, retainSingleRecordingRequests.retainSingleRecordingRequest);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(retainSingleRecordingRequest);
    }

    @Override
    public final String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class RetainSingleRecordingRequests {\n");

        sb.append("    retainSingleRecordingRequest: ").append(toIndentedString(retainSingleRecordingRequest)).append("\n");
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
        // The list's toString contains each element's multi-line toString, so every embedded
        // newline gains four spaces and nested fields indent under this field.
        return o.toString().replace("\n", "\n    ");
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // writeValue stores the list as a generic list, and each element goes in as a Parcelable
        // that the constructor below reads back.
        dest.writeValue(retainSingleRecordingRequest);
    }

    /** Constructor to build RetainSingleRecordingRequests instance from Parcel */
    public RetainSingleRecordingRequests(Parcel in) {
        // The element class's loader lets Parcel find RetainSingleRecordingRequest and its CREATOR
        // when it rebuilds each entry.
        this.retainSingleRecordingRequest = (List<RetainSingleRecordingRequest>) in.readValue(RetainSingleRecordingRequest.class.getClassLoader());
    }

    public static final Parcelable.Creator<RetainSingleRecordingRequests> CREATOR = new ParcelableCreator<>(1);
}
