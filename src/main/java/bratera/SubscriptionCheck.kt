/*
 * Blocking playback check of type 2. checkAllowed logs and tests purchasability on the calling
 * thread. prompt runs BackgroundTask with id 0 on the io scheduler, which may show a purchase
 * alert and then emits whether the content is purchasable.
 */
package bratera

import android.content.Context
import app.purchase.ContentPurchaseChecker
import io.reactivex.rxjava3.core.Observable as ContentStream
import io.reactivex.rxjava3.schedulers.Schedulers
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import io.reactivex.rxjava3.internal.operators.observable.ObservableFromCallable

class SubscriptionCheck(val contentData: ContentData?, val context: Context) : PlaybackCheck {
    override fun isBlocking(): Boolean =
        true

    override fun checkAllowed(): ContentStream<Boolean> {
        EventHub.getInstance()
            .verbose("PLAYBACKSEQUENCE", "Subscriptions check")
        return ContentStream.just(ContentPurchaseChecker.isPurchasable(this.contentData))
    }

    override fun getType(): Int {
        return 2
    }

    override fun prompt(): ContentStream<Boolean> {
            val source = ObservableFromCallable(BackgroundTask(this, 0))
            val scheduler = Schedulers.io()
            // The cast is needed because the callable's result type is Any?.
            return source.subscribeOn(scheduler) as ContentStream<Boolean>
    }
}
