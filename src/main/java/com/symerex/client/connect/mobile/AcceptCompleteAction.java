/*
 * Runs when the profile update succeeds: it records EULA acceptance in app preferences and
 * finishes the activity held by the click listener.
 */
package com.symerex.client.connect.mobile;

import rx.functions.Action1;

import com.symerex.client.connect.core.util.AppPreferences;

public final class AcceptCompleteAction implements Action1<Object> {
    public final AcceptClickListener listener;

    public AcceptCompleteAction(final AcceptClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void call(Object updatedProfile) {
        AppPreferences.getInstance().setEulaAccepted();
        this.listener.activity.finish();
    }
}
