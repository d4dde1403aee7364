/*
 * A Gson-mapped Parcelable that holds a single account pin string, with equality and hashing based
 * on that value. writeToParcel and the Parcel constructor move the pin through a single parcel
 * slot.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * Pin details for user account
 */

@ApiModel(description = "Pin details for user account")
public class AccountPin extends Object implements Parcelable {
    
    
    public AccountPin() {
    }

    /**
     * Empty until Gson fills it from the JSON key pin or the Parcel constructor restores it, which
     * can set it to null.
     */
    @SerializedName("pin")
    private String pin = "";

    
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // Comparing classes with getClass means an instance of a subclass is never equal to an
        // AccountPin.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AccountPin accountPin = (AccountPin) o;
        return Objects.equals(pin, accountPin.pin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pin);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class AccountPin {\n");

        sb.append("    pin: ").append(toIndentedString(pin)).append("\n");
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
        // For example, "a\nb" becomes "a\n    b", which keeps nested values aligned under their
        // field label.
        return o.toString().replace("\n", "\n    ");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
                // writeValue records the value's type, so a null pin also round-trips through the
                // parcel.
                out.writeValue(pin);
    }

    /**
     * Parcelable requires this CREATOR so Android can rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<AccountPin> CREATOR
        = new Parcelable.Creator<AccountPin>() {
        public AccountPin createFromParcel(Parcel in) {
            return new AccountPin(in);
        }

        public AccountPin[] newArray(int size) {
            return new AccountPin[size];
        }
    };


    public AccountPin(Parcel in) {
            // Reads back the single value written by writeToParcel.
            pin = (String) in.readValue(null);
    }

}
