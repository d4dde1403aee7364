/*
 * Holds a model, an autoplay flag and an activity host; its static log method sends debug messages
 * to EventHub under PostRollTags.TAG.
 */
package postroll2

import app.mainmenu.ActivityHost
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.postroll.PostrollEpisodes

class PostRollLogger {
    var model: PostrollEpisodes? = null
    var autoplayEnabled = false
    var controller: ActivityHost? = null

    companion object {
        @JvmStatic
        fun log(msg: String?) {
            EventHub.instance.debug(PostRollTags.TAG, msg)
        }
    }
}
