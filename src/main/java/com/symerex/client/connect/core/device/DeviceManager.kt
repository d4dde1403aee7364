package com.symerex.client.connect.core.device

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.Constants
import com.symerex.client.connect.core.deeplink.TargetMapper
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.device.Device
import com.symerex.client.rest.data.device.DeviceRegisterResponse
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import rx.Completable
import java.net.HttpURLConnection

/**
 * Abstraction of the device registration REST endpoint.
 */
object DeviceManager {

  private const val LOG_MODULE = "DeviceModel"

  lateinit var coreAPI: CoreAPI
  lateinit var authController: AuthController
  lateinit var profileManager: ProfileManager
  lateinit var loginController: LoginController


  // Response of the most recent device registration.
  var registerResponse: DeviceRegisterResponse? = null

  lateinit var  registeredProvider: () -> Boolean
  lateinit var deviceId: () -> String
  lateinit var  deviceType: () -> String

  /** Sets the collaborators once at start-up; the lambdas are read each time they are needed. */
  fun init(
      coreAPI: CoreAPI, authController: AuthController, registeredProvider: () -> Boolean,
      deviceId: () -> String, deviceType: () -> String, profileManager: ProfileManager, loginController: LoginController
  ) {
    this.coreAPI = coreAPI
    this.authController = authController
    this.registeredProvider = registeredProvider
    this.deviceId = deviceId
    this.deviceType = deviceType
    this.profileManager = profileManager
    this.loginController = loginController
  }

    /**
   * Wraps a [Completable] stream with error handling for device operations.
   *
   * Every error is logged. Unless [skipFailCloseCheck] is set, only HTTP 401 and 403 errors are
   * passed on; all other errors complete the stream instead (fail open).
   *
   * @param completable the [Completable] object to be wrapped.
   */
  fun convertError(
      completable: Completable,
      taskName: String,
      skipFailCloseCheck: Boolean
  ): Completable {
    return completable
        .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompleteable())
        .onErrorResumeNext { error: Throwable ->
          EventHub.getInstance().error(LOG_MODULE, "$taskName Error: ${DeviceUtils.getErrorDetails(error)}")

          if (skipFailCloseCheck) {
            Completable.error(error)
          }
          else {
            var isValid = false
            if (error is MobiErrorException) {
              isValid = error.httpErrorCode == HttpURLConnection.HTTP_UNAUTHORIZED || error.httpErrorCode == HttpURLConnection.HTTP_FORBIDDEN
            }
            if (isValid) {
              EventHub.getInstance().error(LOG_MODULE, "$taskName Error: ${DeviceUtils.getErrorDetails(error)}")
              Completable.error(error)
            } else {
              EventHub.getInstance().info(LOG_MODULE, "$taskName Fail Open for Error: ${DeviceUtils.getErrorDetails(error)}")
              Completable.complete()
            }
          }
        }
  }   // fun convertError

  /**
   * Returns true if `loginController.loginStatus` is logged out or in the process of logging out,
   * if there is no active profile ID, or if the profile manager is in lite UX mode.
   */
  fun isSessionActive() = loginController.loginStatus == LoginStatus.LoggingOut ||
      loginController.loginStatus == LoginStatus.LoggedOut ||
      StringUtils.isNullOrEmpty(profileManager.activeProfileId) ||
      profileManager.isLiteUXMode

  /**
   * Makes a network request to register the device with the platform.
   *
   * If an error is encountered, it will be handled according to the logic detailed in
   * [convertError].
   *
   * @param skipFailCloseCheck pass every error on instead of failing open
   *
   * @return a Completable that will complete if the network request succeeded, otherwise an error
   * that will first be parsed in [convertError].
   */
  fun register(
      requestId: String?,
      skipFailCloseCheck: Boolean
  ): Completable {
    val deviceId = this.deviceId.invoke()
    val deviceModel = Constants.deviceModel
    val deviceType = this.deviceType.invoke()

    val device = Device(deviceId, deviceModel, deviceType)
    val registerDevice = coreAPI.registerDevice(requestId,
      authController.getAccessToken(), device,
      profileManager.activeProfileId)

    return convertError(registerDevice.doOnSuccess(DispatchAction(
        { registerResponse = it as DeviceRegisterResponse? },0))
        .toCompletable(),"Device Registration", skipFailCloseCheck)
  }   // fun register
}   // object DeviceManager
