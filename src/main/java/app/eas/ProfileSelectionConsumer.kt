/*
 * On each true profile-selection value, posts the controller's retryHandler to the main looper;
 * false values do nothing.
 */
package app.eas

import com.symerex.client.connect.mobile.eas.MobileEASController
import io.reactivex.rxjava3.functions.Consumer

class ProfileSelectionConsumer<T : Any>(val controller: MobileEASController) : Consumer<T> {
    override fun accept(t: T) {

        // The cast throws if T is not Boolean.
        val isSelected = t as Boolean
        val retryHandler = controller.retryHandler
        if (isSelected) android.os.Handler(android.os.Looper.getMainLooper()).post(retryHandler)
    }
}
