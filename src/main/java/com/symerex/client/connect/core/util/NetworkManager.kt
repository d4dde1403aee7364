package com.symerex.client.connect.core.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.CallableJob
import com.symerex.client.connect.core.datasources.NetworkSignals
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.recording.InternetCheckErrorHandler
import com.symerex.client.crashlytics.Crashlytics
import com.symerex.client.util.NetworkUtil
import app.dialog.SimpleAlertDialog
import app.callback.CallbackDispatcher
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The NetworkManager is an Android broadcast receiver that notifies listeners when the network
 * changes (connects or disconnects).
 */
class NetworkManager : BroadcastReceiver() {
  /**
   * An object that gets notified when network state changes.
   */
  interface NetworkChangeListener {
    /**
     * Notified when the network becomes connected.
     */
    fun onNetworkConnected(state: NetworkUtil.NetworkState)

    /**
     * Notified when the network becomes disconnected.
     */
    fun onNetworkDisconnected()
  }

  interface StateListener {
    fun onConnected()
    fun onDisconnected()
  }

  @JvmField
  var connected : Boolean = false

  // The android context of the application
  private val appContext = AppManager.appContext

  /**
   * The set of listeners that are notified when the network changes.
   */
  private val connectionListeners = CopyOnWriteArraySet<NetworkChangeListener>()
  val stateListeners = CopyOnWriteArraySet<StateListener>()

  companion object  {
    val defaultType = 0

    @JvmStatic
    fun showAirplaneModeError(context: Context) {
      SimpleAlertDialog.SimpleAlertBuilder().also {
        it.titleId = R.string.airplane_mode_error_title
        it.messageId = R.string.airplane_mode_error_message
        it.disableCancel()
        it.positiveButtonTextId = R.string.airplane_mode_error_exit_button
        it.negativeButtonTextId = R.string.airplane_mode_settings_button
        it.buttonListener = CallbackDispatcher(context, 1)
        it.showWithoutActivity()
      }
    }
  }

  /**
   * Registers an object to be notified of network changes.
   *
   * @param networkChangeListener an object that should be notified when network changes.
   */
  fun addNetworkChangeListener(networkChangeListener: NetworkChangeListener) {
    connectionListeners.add(networkChangeListener)
  }

  /**
   * Unregisters an object from being notified of network changes.
   *
   * @param networkChangeListener an object that should no longer be notified when network changes.
   */
  fun removeNetworkChangeListener(networkChangeListener: NetworkChangeListener) {
    connectionListeners.remove(networkChangeListener)
  }


  /**
   * Gets a value indicating whether an Internet connection is available.
   *
   * @return true if connected flag of the available network is true, false otherwise.
   */
  fun isNetworkAvailable(): Boolean {
    return NetworkUtil.isConnected(appContext)
  }

  override fun onReceive(context: Context, intent: Intent) {
    // make sure it's not sticky broadcast
        if ((ConnectivityManager.CONNECTIVITY_ACTION == intent.action)) {
          // The sticky broadcast replayed at registration is skipped, so listeners hear only real
          // changes.
          if (isInitialStickyBroadcast)
            return
          // This local value shadows the connected property; the property changes only through
          // setConnected.
          val connected = NetworkUtil.isConnected(context)
          if (connected)
            // The device network type is refreshed before listeners are notified, so they see the
            // current type.
            EventHub.getInstance().eventContext.updateDeviceNetworkType(context)
          val networkState = NetworkUtil.getNetworkState(context)
          val networkType = networkState.type.value
          Crashlytics.setCustomKey("network_type", networkType)
          val eventHub = EventHub.getInstance()
          val listeners = connectionListeners
          if (connected) {
            eventHub.info("NetworkManager", "Network Connected.")
            // Notify listeners.
            for (listener in listeners) {
              listener.onNetworkConnected(networkState)
            }

            // On connect, the network status is checked in the background instead of setting the
            // connected flag here; on disconnect the flag is cleared at once.
            if (NetworkStatusCheckFlag.enabled) {
              // Check the network status
              fetchNetworkStatus()
                .subscribeOn(Schedulers.io())
                .subscribe(ConsumerSingleObserver(NetworkSignals.CONNECTIVITY_LOGGER, InternetCheckErrorHandler.ERROR_LOGGER))
            }

          } else {
            eventHub.info("NetworkManager", "Network Disconnected.")
            // Notify listeners.
            for (listener in listeners) {
              listener.onNetworkDisconnected()
            }

            if (NetworkStatusCheckFlag.enabled){
              setConnected(false)
            }
          }
        } else if (Intent.ACTION_AIRPLANE_MODE_CHANGED == intent.action &&
            !AppManager.isTv() && NetworkUtil.isAirplaneModeOn(context)) {
          showAirplaneModeError(context)
        }
  }

  /** Starts hearing connectivity and airplane-mode changes; the app does this in the foreground. */
  fun register(context: Context) {
    val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
    filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED)
    context.registerReceiver(this, filter)
  }

  fun unregister(context: Context) {
    context.unregisterReceiver(this)
  }

  @Synchronized
  fun setConnected(isConnected: Boolean) {
    // State listeners are notified only when the value actually changes, so repeated calls with
    // the same value do nothing.
    if (connected != isConnected) {
      connected = isConnected
      if (connected) {
        stateListeners.forEach { it.onConnected() }
      } else {
        stateListeners.forEach { it.onDisconnected() }
      }
    }
  }

  fun fetchNetworkStatus(): Single<Boolean> {
    // The probe's result is the reachability flag, which is also set as this manager's state.
    return Single.fromCallable { CallableJob(this, 2).call()!! }.map { it as Boolean }.doOnSuccess(NetworkStateConsumer<Boolean>(this))
  }

}
