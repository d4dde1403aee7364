/*
 * Holds the set of feed section keys that need refreshing and publishes it through sections.
 * Profile changes add the resume-watching keys, recording updates add recently-recorded, and an
 * external periodic ticker adds the live keys. A missing profile stream is logged with startup,
 * login, token and profile details and reported to Crashlytics. onCleared releases all
 * subscriptions.
 */
package com.symerex.client.connect.mobile.tablet

import androidx.appcompat.widget.j_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.crashlytics.Crashlytics
import app.connect.component.ConnectComponentImpl
import io.reactivex.rxjava3.disposables.Disposable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class FeaturedViewModel : ViewModel() {

  @JvmField
  var subscription: Subscription? = null
  /**
   * Every post publishes the same mutable sectionKeys set, so observers see every key added so
   * far; nothing here removes a key.
   */
  @JvmField
  val sections = MutableLiveData<HashSet<String>>()
  @JvmField
  val sectionKeys = HashSet<String>()
  private var personalizationDisposable: Disposable? = null
  private var recordingSubscription: Subscription? = null

  init {
    val appManager = AppManager.getDependencyProvider()
    val cm = appManager as ConnectComponentImpl
    val recordingManager = cm.recordingManager

    val prefsModel = cm.profileRepository
    val profile = prefsModel.changes()
    // When there is no profile stream, the resume-watching keys are never added, but recording
    // updates are still wired below.
    if (profile == null) {
      val startup = AppManager.lifecycle.startupSequence
      val started = startup.state === AppStartupSequence.SequenceState.INITIALIZED

      val loginController = cm.loginController
      val loginStatus = loginController.loginStatus
      val loggedIn = loginStatus === LoginStatus.LoggedIn

      val authController = cm.loginController.authController
      val validAccessToken = authController.hasValidAccessToken()

      val profileManager = cm.profileManager
      val profileId: String = profileManager.activeProfileId

      val eventHub = EventHub.getInstance()
      eventHub.info("FeaturedViewModel", "Invalid User Personalization Model.")
      eventHub.info("FeaturedViewModel", "Startup Sequence Completed? $started")
      eventHub.info("FeaturedViewModel", "Logged In? $loggedIn")
      eventHub.info("FeaturedViewModel", "Valid Access Token? $validAccessToken")
      eventHub.info("FeaturedViewModel", "Active Profile ID: $profileId")

      Crashlytics.logException(IllegalStateException("Personalization Model not authenticated."))
    } else {
      val schedulers = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
      // Observed on the RxJava 3 main-thread scheduler; ResumeWatchingListener posts its keys to
      // sections.
      personalizationDisposable = profile.observeOn(schedulers).subscribe(ResumeWatchingListener(this))
    }

    // The RxJava 3 recording stream is converted to RxJava 1 with buffering and observed on the
    // RxJava 1 main thread, which allows setValue in the handler.
    val recordingObservable = hu.akarnokd.rxjava3.interop.RxJavaInterop.toV1Observable(RecordingManager.recordingUpdates(), io.reactivex.rxjava3.core.BackpressureStrategy.BUFFER).observeOn(AndroidSchedulers.mainThread())
    // The emitted ContentData is ignored; each update only adds recently-recorded again, which
    // still republishes the set.
    val recordingUpdateHandler: (ContentData?) -> Unit = { cd ->
      val values = sectionKeys
      values.add("recently-recorded")
      sections.setValue(values)
    }
    recordingSubscription = recordingObservable.subscribe(recordingUpdateHandler)
  }

  /**
   * The public subscription field is disposed here along with both internally owned subscriptions,
   * and each one may be null.
   */
  override fun onCleared() {
    EventHub.getInstance().debug("FeaturedViewModel", "Clear View Model: " + this)

    recordingSubscription?.unsubscribe()

    personalizationDisposable?.dispose()
    subscription?.unsubscribe()
    super.onCleared()
  }
}
