/*
 * Wraps one of five deferred actions in an AdTask so it can be run later, with caseId deciding
 * which captured object receives which argument. The secondary constructor is a shortcut for case
 * 1, clearing EPG programs, and stores the list as the second value. Any caseId above 3 runs the
 * last branch, which selects a program on a catch-up fragment.
 */
package app.deferred

import com.google.gson.Gson
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgChannel
import com.symerex.client.connect.core.epg.EpgDataBaseImpl
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.tasks.ForegroundRestoreLoggedInStateTask
import app.catchup.CatchupFragment
import app.usage.thirdparty.ThirdPartyUsageStatsHandler
import functions.AdTask

class SwitchingRunnable : AdTask {

    val caseId: Int
    val first: Any?
    val second: Any?

    constructor(caseId: Int, first: Any?, second: Any?) {
        this.caseId = caseId
        this.first = first
        this.second = second
    }

    internal constructor(`$receiver`: EpgDataBaseImpl, arrayList: List<*>) {
        caseId = 1
        second = arrayList
        first = `$receiver`
    }

    override fun run() {
        when (this.caseId) {
            0 -> {
                val presenter = this.first as SeasonPresenter
                val relatedList = this.second as List<ContentData>?
                EventHub.getInstance().debug("m", "Show related content.")
                // relatedList may be null and is passed through unchanged.
                presenter.view.showContentList(relatedList)
            }
            1 -> (this.first as EpgDataBaseImpl).clearPrograms(
                this.second as List<List<String>>
            )
            2 -> (this.first as ForegroundRestoreLoggedInStateTask).checkAccountNotSuspended(
                this.second as () -> Unit
            )
            3 -> {
                val `$receiver` = this.first as ThirdPartyUsageStatsHandler
                val batchInfo = this.second as ThirdPartyUsageStatsHandler.BatchInfo
                // Gson turns the batch strings into a JSON tree, so the log line shows them as
                // JSON alongside the batch number and time range.
                val element = Gson().toJsonTree(batchInfo.batchStrings)
                ThirdPartyUsageStatsHandler.log(
                    "Batch Number: " + batchInfo.batchNumber + " batchStartTime: " + batchInfo.batchStartTime + " batchEndTime: " + batchInfo.batchEndTime + " \nBatch Info: " + element
                )
                return
            }
            else -> (this.first as CatchupFragment).selectProgram(this.second as EpgChannel)
        }
    }
}
