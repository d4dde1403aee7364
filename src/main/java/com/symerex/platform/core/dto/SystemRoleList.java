/*
 * Wraps a list of SystemRole entries for JSON mapping and parcels the whole list as a single
 * value. Equality and hashing delegate to the list, so element order and each SystemRole.equals
 * decide the result.
 */
package com.symerex.platform.core.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@ApiModel(description = "List of system roles")
public class SystemRoleList implements Parcelable {

  public static final Creator<SystemRoleList> CREATOR = new Creator<SystemRoleList>() {
      public SystemRoleList createFromParcel(Parcel in) {
          return new SystemRoleList(in);
      }

      public SystemRoleList[] newArray(int size) {
          return new SystemRoleList[size];
      }
  };
  /**
   * The JSON key is the singular "systemRole", unlike the field name, and deserialization depends
   * on it. A default-constructed instance starts with an empty list rather than null.
   */
  @SerializedName("systemRole")
  private List<SystemRole> systemRoles = new ArrayList<>();


  public final boolean equals(java.lang.Object obj) {
    if(this == obj) {
      return true;
    } else if(obj != null && this.getClass() == obj.getClass()) {
      SystemRoleList that = (SystemRoleList)obj;
      return Objects.equals(this.systemRoles, that.systemRoles);
    } else {
      return false;
    }
  }

  public final int hashCode() {
    return Objects.hash(new Object[]{systemRoles});
  }

  public final java.lang.String toString() {
    StringBuilder sb = (new StringBuilder("class SystemRoleList {\n"));
    sb.append("    systemRole: ").append(this.toIndentedString(this.systemRoles)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  private java.lang.String toIndentedString(java.lang.Object o) {
    return o == null?"null":o.toString().replace("\n", "\n    ");
  }

  public SystemRoleList() {
  }

  public final int describeContents() {
    return 0;
  }

  public final void writeToParcel(Parcel out, int flags) {
    // writeValue writes the list element by element, each SystemRole as a Parcelable, so the
    // reader must supply a loader that can find SystemRole.
    out.writeValue(this.systemRoles);
  }

  public SystemRoleList(Parcel in) {
    // SystemRole's class loader lets readValue find SystemRole.CREATOR for every element. The raw
    // cast accepts whatever List implementation readValue builds, which need not be the ArrayList
    // used by the field initializer.
    this.systemRoles = (List)in.readValue(SystemRole.class.getClassLoader());
  }


}
