package com.symerex.client.connect.tv.playback

import android.app.Activity
import android.widget.FrameLayout
import com.symerex.client.connect.core.media.constants.MediaSessionType
import com.symerex.client.connect.core.media.session.MediaSessionFactory
import rx.Observable
import rx.functions.Func0

/**
 * Deferred creation of an inline media session drawing into [videoView]; each subscription
 * creates its own session, tagged with its type.
 */
class MediaSessionCallable(
    val activity: Activity,
    val videoView: FrameLayout?,
    val sessionType: MediaSessionType
) : Func0<Observable<MediaSessionFactory.SessionHandle>> {
    override fun call(): Observable<MediaSessionFactory.SessionHandle> {
        return Observable.just(MediaSessionFactory.createSession(activity, videoView!!, sessionType.name, sessionType))
    }
}
