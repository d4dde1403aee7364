package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import analytics.AnalyticsTracker;

public final class SettingsDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {
    public final BaseMobileActivity activity;

    public SettingsDrawerToggle(BaseMobileActivity baseMobileActivity, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, 0, 0);
        this.activity = baseMobileActivity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        BaseMobileActivity baseMobileActivity = this.activity;
        AnalyticsTracker.trackScreen("Settings");
        baseMobileActivity.logScreenView("Settings");
        super.onDrawerOpened(drawerView);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        this.activity.menuLayout.close();
        super.onDrawerClosed(drawerView);
    }
}
