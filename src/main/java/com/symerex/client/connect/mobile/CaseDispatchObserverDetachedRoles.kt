package com.symerex.client.connect.mobile

import com.symerex.client.connect.tv.modules.ModuleBaseFragment
import com.symerex.client.connect.tv.modules.SectionsSubscriber
import com.symerex.client.util.StringUtils
import rx.android.schedulers.AndroidSchedulers

/*
 * Role of the merged CaseDispatchObserver that no call site in the tree builds (case 5): it loads
 * modules by asset id through ModuleContentProvider.loadAssets, which no provider in the tree has.
 * Kept here as it was, out of the build; the cases the call sites use are served by
 * CaseDispatchObserver itself.
 */
class CaseDispatchObserverDetachedRoles(
    @JvmField val target: Any?,
    @JvmField val caseId: Int
) : androidx.lifecycle.Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (caseId) {
            5 -> (target as ModuleBaseFragment).apply {
                val assetId = value as String
                // Empty asset ids are ignored and leave any running load alone.
                if (StringUtils.isNotEmpty(assetId)) {
                    val assetIds = arrayOf(assetId)
                    // A running load is cancelled first so an older result cannot arrive after the
                    // newer one.
                    if (loadSubscription != null) {
                        loadSubscription!!.unsubscribe()
                        loadSubscription = null
                    }
                    setPlaybackActive(true)
                    // Results are delivered on the main thread because SectionsSubscriber updates
                    // this fragment.
                    loadSubscription = contentProvider.loadAssets(assetIds)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(SectionsSubscriber(this))
                }
            }
        }
    }
}
