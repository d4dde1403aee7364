/*
 * Exposes the AppManager as a plain Context, which EpgFactory passes on.
 */
package app.connect.component

import android.content.Context
import com.symerex.client.connect.core.AppManager

class ContextHolder(appContext: AppManager) {

	val context: Context = appContext
}
