/*
 * A Gson-mapped Parcelable that holds a DMA name and a zip code, with equality and hashing over
 * both fields. writeToParcel writes dmaName and then zipCode. The Parcel constructor reads them in
 * that same order, so the two must change together.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * DMA Properties for provided zip or ip
 */

@ApiModel(description = "DMA Properties for provided zip or ip")
public class DmaResponse extends Object implements Parcelable {
    
    
    public DmaResponse() {
    }

    /**
     * Both fields default to an empty string until Gson or the Parcel constructor sets them, and
     * they have no setters.
     */
    @SerializedName("dma_name")
    private String dmaName = "";
    @SerializedName("zip_code")
    private String zipCode = "";

    
    @ApiModelProperty(value = "DMA Name")
    public String getDmaName() {
        return dmaName;
    }

    
    /**
     * According to its annotation, this value is filled when the lookup is made by IP address.
     */
    @ApiModelProperty(value = "ZipCode if ip is provided.")
    public String getZipCode() {
        return zipCode;
    }

    
    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DmaResponse dmaResponse = (DmaResponse) o;
        // Two responses are equal only when both the name and the zip match, and null values
        // compare equal to each other.
        return Objects.equals(dmaName, dmaResponse.dmaName) &&
            Objects.equals(zipCode, dmaResponse.zipCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects give equal hashes.
        return Objects.hash(dmaName, zipCode);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class DmaResponse {\n");

        sb.append("    dmaName: ").append(toIndentedString(dmaName)).append("\n");
        sb.append("    zipCode: ").append(toIndentedString(zipCode)).append("\n");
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
                // The write order here is the format of the parcel: dmaName is written first, then
                // zipCode.
                out.writeValue(dmaName);
                out.writeValue(zipCode);
    }

    public static final Parcelable.Creator<DmaResponse> CREATOR
        = new Parcelable.Creator<DmaResponse>() {
        public DmaResponse createFromParcel(Parcel in) {
            return new DmaResponse(in);
        }

        public DmaResponse[] newArray(int size) {
            return new DmaResponse[size];
        }
    };


    public DmaResponse(Parcel in) {
            // If these reads were reversed, the zip code would land in dmaName and the name in
            // zipCode.
            dmaName = (String) in.readValue(null);
            zipCode = (String) in.readValue(null);
    }

}
