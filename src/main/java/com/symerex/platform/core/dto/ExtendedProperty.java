/*
 * A Gson-mapped Parcelable name/value string pair, with a copy constructor, value equality over
 * both fields, and read-only getters. writeToParcel and the Parcel constructor use the same order:
 * name, then value.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * Extended Property
 */

@ApiModel(description = "Extended Property")
public class ExtendedProperty extends Object implements Parcelable {
    
    
    public ExtendedProperty() {
    }

    /**
     * Copies both references. Strings are immutable, so the copy shares no state that can change,
     * and it starts equal to the other pair.
     */
    public ExtendedProperty(ExtendedProperty other) {
        this.name = other.name;
        this.value = other.value;
    }

    /**
     * Both fields start as empty strings; they change only through Gson, the copy constructor or a
     * parcel.
     */
    @SerializedName("name")
    private String name = "";
    @SerializedName("value")
    private String value = "";

    
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ExtendedProperty extendedProperty = (ExtendedProperty) o;
        // Pairs are equal only when both the name and the value match, and the getClass check
        // excludes subclasses.
        return Objects.equals(name, extendedProperty.name) &&
            Objects.equals(value, extendedProperty.value);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals uses, so the class works as a key in hash-based
        // collections.
        return Objects.hash(name, value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class ExtendedProperty {\n");

        sb.append("    name: ").append(toIndentedString(name)).append("\n");
        sb.append("    value: ").append(toIndentedString(value)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
                // The name is written before the value; the Parcel constructor depends on this
                // order.
                out.writeValue(name);
                out.writeValue(value);
    }

    public static final Parcelable.Creator<ExtendedProperty> CREATOR
        = new Parcelable.Creator<ExtendedProperty>() {
        public ExtendedProperty createFromParcel(Parcel in) {
            return new ExtendedProperty(in);
        }

        public ExtendedProperty[] newArray(int size) {
            return new ExtendedProperty[size];
        }
    };


    public ExtendedProperty(Parcel in) {
            // Reads the two values in the same order they were written: name first, then value.
            name = (String) in.readValue(null);
            value = (String) in.readValue(null);
    }


    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
