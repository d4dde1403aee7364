/*
 * When the EULA dialog is cancelled and the EULA_ACCEPTED preference is not yet true, broadcasts a
 * request to close the app; after acceptance, cancelling does nothing.
 */
package com.symerex.client.connect.mobile;

import android.content.DialogInterface;

import com.symerex.client.connect.core.util.AppPreferences;
import com.symerex.client.connect.core.util.ClientUtils;

public final class EulaCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (!AppPreferences.getInstance().prefs.getBoolean("EULA_ACCEPTED", false)) {
            ClientUtils.sendCloseAppBroadcast();
        }
    }
}
