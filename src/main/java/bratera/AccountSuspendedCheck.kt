/*
 * Non-blocking playback check of type 18 that emits true only when the profile manager reports the
 * account is not suspended; its prompt always emits false.
 */
package bratera

import io.reactivex.rxjava3.core.Observable as ContentStream
import com.symerex.client.connect.core.login.ProfileManager

class AccountSuspendedCheck(val profileManager: ProfileManager) : PlaybackCheck {
    override fun isBlocking(): Boolean =
        false

    override fun checkAllowed(): ContentStream<Boolean> {
        return ContentStream.just(!this.profileManager.isAccountSuspended)
    }

    override fun getType(): Int {
        return 18
    }

    override fun prompt(): ContentStream<Boolean> {
            return ContentStream.just(false)
        }
}
