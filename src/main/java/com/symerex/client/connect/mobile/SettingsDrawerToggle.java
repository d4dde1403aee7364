package com.symerex.client.connect.mobile;

import android.app.Activity;

import androidx.drawerlayout.widget.DrawerLayout;

import analytics.AnalyticsTracker;

public final class SettingsDrawerToggle extends androidx.appcompat.app.a_2 {
    public final BaseMobileActivity activity;

    public SettingsDrawerToggle(BaseMobileActivity baseMobileActivity, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout);
        this.activity = baseMobileActivity;
    }

    @Override
    public final void a() {
        BaseMobileActivity baseMobileActivity = this.activity;
        AnalyticsTracker.trackScreen("Settings");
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
