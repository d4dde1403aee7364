package app.seasons

import androidx.leanback.widget.Action
import com.symerex.client.connect.core.datasources.ContentData

/**
 * Listener to be implemented/injected by the parent for click on content.
 */
public interface OnContentChosenListener {

    /**
     * Called with the chosen action and the content it applies to.
     */
    public fun onContentChosen(action: Action, data: ContentData)
}
