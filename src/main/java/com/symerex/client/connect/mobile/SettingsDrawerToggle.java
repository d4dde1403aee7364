/*
 * Drawer toggle that logs a "Settings" screen view to analytics and the activity log when the
 * drawer opens. When the drawer closes, it switches the activity's menu layout back to its menu
 * list. Both steps run before the base toggle handling, and 0 is passed for both drawer
 * content-description resources.
 */
package com.symerex.client.connect.mobile;

import com.adobe.mobile.Analytics;
import android.app.Activity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;


public final class SettingsDrawerToggle extends androidx.appcompat.app.ActionBarDrawerToggle {
    public final BaseMobileActivity activity;

    public SettingsDrawerToggle(BaseMobileActivity baseMobileActivity, Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, 0, 0);
        this.activity = baseMobileActivity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        BaseMobileActivity baseMobileActivity = this.activity;
        Analytics.trackState("Settings", null);
        baseMobileActivity.logScreenView("Settings");
        super.onDrawerOpened(drawerView);
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        this.activity.menuLayout.showMenuList();
        super.onDrawerClosed(drawerView);
    }
}
