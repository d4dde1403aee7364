package com.symerex.platform.identity.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

/**
 * Request body for a profile switch, carrying a single access_token field. Gson maps it by its
 * serialized name, and the Android Parcelable support lets it cross process or activity
 * boundaries.
 */
@ApiModel(description = "Authorization to switch profiles.")
public class SwitchProfileRequest implements Parcelable {
  
  /**
   * The field starts as an empty string. A value read back from a Parcel, or set through the
   * setter, can still be null.
   */
  @SerializedName("access_token")
  private String accessToken = "";

  public SwitchProfileRequest() {}

  /**
   * Sets the access token.
   */
  public final void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public final SwitchProfileRequest accessToken(String accessToken) {
    this.accessToken = accessToken;
    return this;
  }

  @Override
  public final boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass() is compared rather than instanceof, so a subclass instance never equals a plain
    // SwitchProfileRequest.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SwitchProfileRequest switchProfileRequest = (SwitchProfileRequest) o;
    return Objects.equals(this.accessToken, switchProfileRequest.accessToken);
  }

  @Override
  public final int hashCode() {
    return Objects.hash(accessToken);
  }

  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("class SwitchProfileRequest {\n");
    
    // toString writes the token itself into the output, so whatever the object is logged to will
    // receive the access token.
    sb.append("    accessToken: ").append(toIndentedString(accessToken)).append("\n");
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
    // Indents the lines after a newline by four spaces so a nested value lines up under its field
    // name.
    return o.toString().replace("\n", "\n    ");
  }

  /**
   * @return 0, no special contents.
   */
  @Override
  public final int describeContents() {
    return 0;
  }

  /** Save the object's data to the passed-in Parcel. */
  @Override
  public final void writeToParcel(Parcel out, int flags) {
    // writeValue records a type tag along with the value, so a null token survives the round trip.
    // Whatever is written here must match, field by field and in order, what the Parcel
    // constructor reads.
    out.writeValue(accessToken);
  }

  /**
   * Return a new object and assign its data from passed-in Parcel.
   */
  public SwitchProfileRequest(Parcel in) {
    // Passing a null class loader is enough here because the value is a String, a type the Parcel
    // reads without loading any class. The read must stay in step with writeToParcel.
    accessToken = (String) in.readValue(null);
  }

  /** Parcelable.Creator that instantiates SwitchProfileRequest objects */
  public static final Parcelable.Creator<SwitchProfileRequest> CREATOR = new Parcelable.Creator<SwitchProfileRequest>() {
    public SwitchProfileRequest createFromParcel(Parcel in) {
      return new SwitchProfileRequest(in);
    }

    public SwitchProfileRequest[] newArray(int size) {
      return new SwitchProfileRequest[size];
    }
  };
}
