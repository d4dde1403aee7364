package com.symerex.client.connect.mobile;

import com.adobe.mobile.Analytics;
import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;


public final class SettingsDrawerToggle extends androidx.appcompat.app.a_2 {
    public final BaseMobileActivity activity;

    public SettingsDrawerToggle(BaseMobileActivity baseMobileActivity, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        this.activity = baseMobileActivity;
    }

    @Override
    public final void a() {
        BaseMobileActivity baseMobileActivity = this.activity;
        Analytics.trackState("Settings", null);
        baseMobileActivity.logScreenView("Settings");
        e(1.0F);
        if (e) {
            a.e(g);
        }
    }

    @Override
    public final void d() {
        this.activity.menuLayout.close();
        e(0.0F);
        if (e) {
            a.e(f);
        }
    }
}
