/*
 * Shows a ManageRecordingsFragment inside this tab only while the tab is visible, and removes it
 * when the tab is hidden after having been resumed. Visibility arrives two ways: onViewCreated
 * adds the child if the hint is already true, and setUserVisibleHint adds or removes it as the
 * hint changes. getPageName and deep links go to the child held in recordingsFragment, and that
 * field is null whenever no child was created here.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.mobile.BaseTabFragment

/**
 * Hosts a ManageRecordingsFragment in a child container and removes it again when the tab is hidden.
 */
class ManageRecordingsContainerFragment : BaseTabFragment() {
    var recordingsFragment: ManageRecordingsFragment? = null
    /**
     * Starts from the hint at construction time, so a first setUserVisibleHint call that carries
     * the same value is ignored and only real changes get through.
     */
    var lastVisibleHint = userVisibleHint

    override fun getPageName(): String = recordingsFragment?.getPageName() ?: "ManageRecordingsContainerFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_container_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (userVisibleHint) {
            showChildFragment()
        }
    }

    override fun onDeepLinkReceived(deepLink: String) {
        recordingsFragment?.onDeepLinkReceived(deepLink)
    }

    override fun onNavigateTo(path: String) {
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (lastVisibleHint == isVisibleToUser) return
        lastVisibleHint = isVisibleToUser

        EventHub.getInstance().debug("ManageRecordingsContainerFragment", "Container visibility = $isVisibleToUser state=${lifecycle.currentState.name}")
        // Removal needs RESUMED, so a hide that arrives earlier, such as false before the view
        // exists, only records the new value. A later true at STARTED or beyond adds a new child
        // again.
        if (!isVisibleToUser && lifecycle.currentState >= Lifecycle.State.RESUMED) {
            recordingsFragment = null
            val primary = childFragmentManager.findFragmentById(R.id.fragment_container)
            if (primary != null) {
                EventHub.getInstance().debug("ManageRecordingsContainerFragment", "Remove primary fragment: $primary")
                recordingsFragment = null
                childFragmentManager.beginTransaction().remove(primary).commit()
            }
        } else if (isVisibleToUser && lifecycle.currentState >= Lifecycle.State.STARTED) {
            showChildFragment()
        }
    }

    fun showChildFragment() {
        val primary = childFragmentManager.findFragmentById(R.id.fragment_container)
        // Only adds when the container is empty. A child that is already there, such as one the
        // FragmentManager restored, is kept, and recordingsFragment is left as it was.
        if (primary == null) {
            val fragment = ManageRecordingsFragment().also {
                recordingsFragment = it
            }
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()
        }
    }
}
