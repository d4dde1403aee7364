/*
 * Reacts to a locale-change broadcast. On TV it clears the cached live filters, finishes the
 * current activity and broadcasts an app close. Then, on any device, it rebuilds the localized
 * strings in English unless the network is both unrestricted and available.
 */
package com.symerex.client.connect.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.LiveFilter;
import com.symerex.client.connect.core.epg.LiveFilterManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.NetworkUtil;

import app.connect.component.ConnectComponentImpl;
import app.localization.LanguageSupport;
import app.localization.LocalizedStrings;

import java.util.List;
import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (AppManager.isTv()) {
            EventHub.getInstance().debug("LocaleChangeReceiver", "Language changed");

            // drop the cached live filters
            LiveFilterManager filterManager = LiveFilterManager.getInstance();
            List<LiveFilter> filters = filterManager.filters;
            if (filters != null) {
                filters.clear();
            }
            // The selection is cleared along with the list so that no removed filter stays
            // selected.
            filterManager.selectedFilter = null;

            // reset app state and close the app
            if (AppManager.getCurrentActivity() != null) AppManager.lifecycle.finish(AppManager.getCurrentActivity());
            ClientUtils.sendCloseAppBroadcast();
        }

        // keep the cached strings while the network is usable
        if (!NetworkUtil.isNetworkRestricted(context) && NetworkUtil.isNetworkAvailable(context)) {
            // The TV branch does not return, so on TV without a usable network the English reload
            // below still runs after the close broadcast.
            return;
        }

        final LocalizedStrings stringProvider =
                ( (ConnectComponentImpl) AppManager.component ).getNetworkConfig();

        // clear out the cached strings and reload them in English
        stringProvider.stringCache.clear();
        stringProvider.resourceEntryCache.clear();
        stringProvider.remoteDictionary = null;
        // Both caches and the remote dictionary are dropped before updateLocale, so no string
        // cached under the previous locale remains for lookups.
        stringProvider.updateLocale(context, new LanguageSupport(), new Locale("en"));
    }
}
