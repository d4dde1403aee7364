package com.symerex.client.connect.core.device

import rx.functions.Action1
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.rx.LoggingSubscriber
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import java.util.concurrent.TimeUnit

private const val CC_DEVICE_REGISTER_POLL_INTERVAL = "device_register_poll_interval"
private const val CC_DEVICE_CHECK_STATUS_POLL_INTERVAL = "device_checkstatus_poll_interval"

/**
 * `DeviceStatePoller` triggers device registration and device status checks on specified time
 * intervals.
 *
 * `DeviceStatePoller` manages two processes:
 *
 * 1. Device Registration polling.
 * 2. Status check polling.
 *
 * Each poll is passed on to [devicePollingCallback].
 *
 * @param clientConfig client configuration [ClientConfig]
 */

internal class DeviceStatePoller(private val clientConfig: ClientConfig) {

  lateinit var devicePollingCallback: DevicePollingCallbacks
  var registrationSubscription: Subscription? = null
  var statusCheckSubscription: Subscription? = null

  // -1 means the value is read from the client config.
  var registerPollInterval = -1L
    private set
    get() {
      if (field == -1L) {
        return clientConfig.getInt(CC_DEVICE_REGISTER_POLL_INTERVAL).toLong()
      }   // if
      return field
    }
  var checkStatusPollInterval = -1L
    private set
    get() {
      if (field == -1L) {
        return clientConfig.getInt(CC_DEVICE_CHECK_STATUS_POLL_INTERVAL).toLong()
      }   // if
      return field
    }

  init {
    // Store the intervals read from the client config.
    registerPollInterval = registerPollInterval
    checkStatusPollInterval = checkStatusPollInterval
  }

  /**
   * Starts device registration polls, replacing any running registration polling.
   *
   * @param secondsInterval the interval in seconds for device registration polling
   * @param initialDelaySeconds the initial delay in seconds before the polling should start, or -1
   * to use [secondsInterval]
   */
  fun startDeviceRegistrationPolling(secondsInterval: Long, initialDelaySeconds: Long) {

    registrationSubscription?.unsubscribe()
    registrationSubscription = null

    registrationSubscription =
      Observable.interval(
          if (initialDelaySeconds == -1L) secondsInterval else initialDelaySeconds,
          secondsInterval,
          TimeUnit.SECONDS
      )
        .subscribeOn(Schedulers.io())
        .doOnNext(DispatchAction3({ devicePollingCallback.onRegistrationPoll() },0))
        .subscribe(LoggingSubscriber<Long>())
  }   // startDeviceRegistrationPolling


  /**
   * Starts device status check polling at the interval set in [checkStatusPollInterval].
   */
  fun startDeviceStatusCheckPolling() {
    val secondsInterval = checkStatusPollInterval
    val initialDelaySeconds = secondsInterval

    statusCheckSubscription?.unsubscribe()
    statusCheckSubscription = null

    statusCheckSubscription =
      Observable.interval(initialDelaySeconds, secondsInterval, TimeUnit.SECONDS)
        .subscribeOn(Schedulers.io())
        .doOnNext(DispatchAction2({ devicePollingCallback.onStatusCheckPoll() },0))
        .subscribe(LoggingSubscriber<Long>())
  }   // startDeviceStatusCheckPolling
}   // class DeviceStatePoller
