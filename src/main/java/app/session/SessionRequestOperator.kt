package app.session

import com.symerex.client.connect.core.log.EventHub
import rx.Observable
import rx.Subscriber

/**
 * Operator on the session fetch of [request]: kind 0 hands the fetched value on unchanged and
 * logs a failed fetch with the request's id before passing the error on.
 */
class SessionRequestOperator<T>(val request: MediaSession.MediaRequest, val kind: Int) : Observable.Operator<T, T> {

    override fun call(child: Subscriber<in T>): Subscriber<in T> {
        return object : Subscriber<T>(child) {
            override fun onNext(value: T) {
                child.onNext(value)
            }

            override fun onError(error: Throwable) {
                EventHub.getInstance().error("SessionRequestOperator", "session fetch for id {} failed: {}", request.id, error)
                child.onError(error)
            }

            override fun onCompleted() {
                child.onCompleted()
            }
        }
    }
}
