package com.symerex.client.connect.core.util;

import android.app.Activity;

import com.symerex.client.connect.core.log.EventHub;

import rx.functions.Action0;

public final class PermissionFlowAction implements Action0
{
    public final PermissionManager flow;
    public final Activity          activity;

    public PermissionFlowAction(final PermissionManager flow, final Activity activity)
    {
        this.flow = flow;
        this.activity = activity;
    }

    @Override
    public final void call()
    {   /* make sure the flow is not already in progress, and then set the in-progress var value to true */
        // isLaunching blocks overlapping permission flows; nothing here resets it.
        if (flow.isLaunching)
        {
            EventHub.getInstance().debug("j0", "Permission check flow is already in progress so preventing new flow");
        }
        else
        {
            flow.isLaunching = true;
            EventHub.getInstance().debug("j0", "displaying permission info screen to user");
            flow.dialogMode = 1;            /* check if the user has previously tapped the Don't ask again option and update the dialog mode */
            // dialogMode 1 is the first-time prompt; a saved "don't ask again" choice switches it
            // to 2 before the overlay is shown.
            if (AppPreferences.getInstance().prefs.getBoolean("dont_ask_again_permission_mode", false))
            {
                flow.dialogMode = 2;
            }
            flow.showPermissionOverlay(activity);
        }
    }
}
