/*
 * Holds one role name and its admin flag as a Gson-mapped DTO that can also be passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, roleName then isAdmin, or the values land in the wrong fields.
 * Equality and hashing use both fields.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.Objects;

@ApiModel(description = "List of system roles")
public class SystemRole implements Parcelable {

  /**
   * Android calls this to rebuild a SystemRole from a Parcel, through the Parcel constructor
   * below, or to allocate typed arrays.
   */
  public static final Creator<SystemRole> CREATOR = new Creator<SystemRole>() {
      public SystemRole createFromParcel(Parcel in) {
          return new SystemRole(in);
      }

      public SystemRole[] newArray(int size) {
          return new SystemRole[size];
      }
  };
  @SerializedName("roleName")
  private String roleName = "";
  @SerializedName("isAdmin")
  private Boolean isAdmin = false;

  public final boolean equals(java.lang.Object obj) {
    if(this == obj) {
      return true;
    } else if(obj != null && this.getClass() == obj.getClass()) {
      SystemRole that = (SystemRole)obj;
      // Objects.equals treats two nulls as equal, so roles whose fields were restored as null
      // still compare equal.
      return Objects.equals(this.roleName, that.roleName) && Objects.equals(this.isAdmin, that.isAdmin);
    } else {
      return false;
    }
  }


  public final int hashCode() {
    return Objects.hash(new Object[]{roleName, isAdmin});
  }

  public final java.lang.String toString() {
    StringBuilder sb = (new StringBuilder("class SystemRole {\n"));
    sb.append("    roleName: ").append(this.toIndentedString(this.roleName)).append("\n");
    sb.append("    isAdmin: ").append(this.toIndentedString(this.isAdmin)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private java.lang.String toIndentedString(java.lang.Object o) {
    // Indents every following line of a multi-line value by four spaces so it stays nested inside
    // the braces of toString.
    return o == null?"null":o.toString().replace("\n", "\n    ");
  }

  public SystemRole() {

  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel out, int flags) {
    // writeValue writes a type tag before each value, which lets readValue restore the String and
    // Boolean, including null, without a class loader.
    out.writeValue(this.roleName);
    out.writeValue(this.isAdmin);
  }

  public SystemRole(Parcel in) {
    this.roleName = (java.lang.String)in.readValue((ClassLoader)null);
    this.isAdmin = (java.lang.Boolean) in.readValue((ClassLoader)null);
  }


}
