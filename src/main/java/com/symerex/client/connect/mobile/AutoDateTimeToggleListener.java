/*
 * Stores the inverse of a toggle's checked state as the "show_auto_date_time_dialog" preference,
 * so a checked box stores false and an unchecked one true.
 */
package com.symerex.client.connect.mobile;

import android.widget.CompoundButton;

import com.symerex.client.connect.core.util.AppPreferences;

public final class AutoDateTimeToggleListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppPreferences.getInstance().prefsEditor.putBoolean("show_auto_date_time_dialog", !isChecked).commit();
    }
}
