/*
 * Implements Parcelable.Creator for two request classes, chosen by the kind fixed at construction.
 * 0 selects RetainSingleRecordingRequest, and any other value selects
 * RetainSingleRecordingRequests. Results are unchecked casts to T, so T must match the kind.
 */
package com.symerex.platform.guide.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator of the retain-recording requests: kind 0 rebuilds a
 * RetainSingleRecordingRequest, kind 1 a RetainSingleRecordingRequests.
 */
@SuppressWarnings("unchecked")
final class ParcelableCreator<T> implements Parcelable.Creator<T> {
    private final int kind;

    ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public T createFromParcel(Parcel in) {
        return (T) (kind == 0 ? new RetainSingleRecordingRequest(in) : new RetainSingleRecordingRequests(in));
    }

    @Override
    public T[] newArray(int size) {
        return (T[]) (kind == 0 ? new RetainSingleRecordingRequest[size] : new RetainSingleRecordingRequests[size]);
    }
}
