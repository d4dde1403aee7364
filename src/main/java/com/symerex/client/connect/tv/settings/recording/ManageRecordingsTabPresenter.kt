package com.symerex.client.connect.tv.settings.recording

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.mobile.recordings.RecordingUsageFormatter
import com.symerex.client.rest.data.Profile

/**
 * Used to configure and switch between Manage recordings tabs.
 */

class ManageRecordingsTabPresenter(profileManager: ProfileManager, @JvmField var recordingsModel:RecordingUsageFormatter, val tabListener: TabChangeListener) {
    /**
     * Taken once at construction; later profile changes are not reflected.
     */
    @JvmField
    val activeProfile: Profile = profileManager.activeProfile!!
    /**
     * Starts on tab 1 and is a plain field for Java callers, so writing it directly skips the
     * listener.
     */
    @JvmField
    var selectedTab = 1

    /**
     * Sets the selected tab for the recording settings fragment
     *
     * @param tab the value of the selected tab id
     */
    fun setSelectedTab(tab: Int) {
        // Listener fires only on an actual change, so reselecting the same tab is silent.
        if(selectedTab != tab){
            selectedTab = tab
            tabListener.onSelectedTabChanged(selectedTab)
        }
    }

    /**
     * Listens for tab changes on the manage recording screen.
     */
    interface TabChangeListener {
        /**
         * Called when tab has changed
         */
         fun onSelectedTabChanged(tab: Int)
    }
}
