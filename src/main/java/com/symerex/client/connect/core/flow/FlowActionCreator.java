/*
 * Parcelable creator: reading is delegated to the FlowAction parcel constructor, and arrays are
 * sized for the framework to fill.
 */
package com.symerex.client.connect.core.flow;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds FlowActions written by FlowAction.writeToParcel.
 */
public final class FlowActionCreator implements Parcelable.Creator<FlowAction> {
    @Override
    public FlowAction createFromParcel(Parcel source) {
        // The constructor must read fields in the same order that writeToParcel wrote them, or
        // every later field is misread.
        return new FlowAction(source);
    }

    @Override
    public FlowAction[] newArray(int size) {
        return new FlowAction[size];
    }
}
