/*
 * Non-blocking playback check of type 17 that always allows playback outside recovery mode; its
 * prompt always emits false.
 */
package bratera

import io.reactivex.rxjava3.core.Observable
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.dr.DisasterRecoveryManager

class DisasterRecoveryCheck(
    val contentData: ContentData,
    val drManager: DisasterRecoveryManager
) : PlaybackCheck {
    override fun isBlocking(): Boolean =
        false

    override fun checkAllowed(): Observable<Boolean> {
        // In recovery mode only channels and programs airing now may play
        var allowed = true
        if (this.drManager.isInRecoveryMode) {
            val data: ContentData = this.contentData
            val type = data.dataType
            // For example, a channel is allowed and a program airing now is allowed, while a
            // program not airing now, or any other content type, is refused.
            if (type != ContentData.Type.CHANNEL
                && (type != ContentData.Type.PROGRAM || !data.isAiringNow())
            ) {
                allowed = false
            }
        }

        return Observable.just(allowed)
    }

    override fun getType(): Int {
        return 17
    }

    override fun prompt(): Observable<Boolean> {
            return Observable.just(false)
        }
}
