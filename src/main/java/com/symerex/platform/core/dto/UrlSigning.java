/*
 * Carries the salt string from a successful play response, filled in by Gson and passed between
 * Android components as a Parcelable. There is only a getter: the value comes in through JSON
 * mapping or through the Parcel constructor, which reads back the single value that writeToParcel
 * wrote. Equality and hashing depend on the salt alone.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

@ApiModel(description = "URL signing parameters for a successful play response.")
public class UrlSigning implements Parcelable {

    public static final Parcelable.Creator<UrlSigning> CREATOR = new Creator<UrlSigning>() {
        public UrlSigning createFromParcel(Parcel in) {
            return new UrlSigning(in);
        }

        public UrlSigning[] newArray(int size) {
            return new UrlSigning[size];
        }
    };
    /**
     * Gson uses the no-argument constructor when one exists, so a response that omits "salt"
     * leaves this empty string rather than null.
     */
    @SerializedName("salt")
    private String salt = "";

    @ApiModelProperty("Salt for signing URLs")
    public final String getSalt() {
        return this.salt;
    }

    public final boolean equals(java.lang.Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj != null && this.getClass() == obj.getClass()) {
                UrlSigning that = (UrlSigning) obj;
                return Objects.equals(this.salt, that.salt);
            } else {
                return false;
            }
        }
    }

    public final int hashCode() {
        // Objects.hash wraps the value in an array, so the result is 31 + salt.hashCode() rather
        // than salt.hashCode() itself; a null salt gives 31.
        return Objects.hash(this.salt);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("class UrlSigning {\n");
        sb.append("    salt: ").append(this.toIndentedString(this.salt)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    private String toIndentedString(Object o) {
        // Indents every following line of a multi-line value by four spaces so it stays nested
        // inside the braces of toString.
        return o == null ? "null" : o.toString().replace("\n", "\n    ");
    }

    public UrlSigning() {
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel out, int flags) {
        out.writeValue(this.salt);
    }

    public UrlSigning(Parcel in) {
        // Reads back the one tagged value that writeToParcel wrote; a String needs no class
        // loader, so null is passed.
        this.salt = (java.lang.String) in.readValue((java.lang.ClassLoader) null);
    }
}
