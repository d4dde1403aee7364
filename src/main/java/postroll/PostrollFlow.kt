package postroll

import app.mainmenu.ActivityHost
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.postroll.PostrollEpisodes

/**
 * Postroll state the TV controller consults on BACK: the navigator to push the postroll screen
 * on, whether a postroll should be shown and which one.
 */
class PostrollFlow {
    var uiFragInterface: ActivityHost? = null
    var showPostroll = false
    var postroll: PostrollEpisodes? = null

    companion object {
        @JvmStatic
        fun log(msg: String?) {
            EventHub.instance.debug("PostrollFlow", msg)
        }
    }
}
