package androidx.activity

import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Predicate

/** Keeps catchup hits whose program has ended and whose catchup window (catchup_duration seconds after the end) is still open. */
class CatchupWindowFilter : Predicate<SearchHitDetails> {
    override fun test(hit: SearchHitDetails): Boolean {
        val program = hit.result?.program ?: return false
        val now = TimeUtils.now()
        return now >= program.end_time && now < program.end_time + program.catchup_duration
    }
}
