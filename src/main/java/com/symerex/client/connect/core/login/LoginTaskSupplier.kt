/*
 * Packs the arguments of three different deferred calls into four untyped slots plus an integer
 * kind, so one Supplier type can serve all three; get casts the slots back according to kind. Kind
 * 0 calls deRegisterDevice, kind 1 calls getLoginSequence, and any other kind builds a
 * RecordingInput and returns the result of RecordingManager's api manageSingleRecording.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.RecordingInput
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Supplier

/**
 * Supplier shared by several deferred tasks; [kind] selects the task and the other fields hold its arguments.
 */
class LoginTaskSupplier(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val kind: Int
) : Supplier<Any> {

    /**
     * Builds a kind 1 supplier. The argument names say which slot each value lands in: the string
     * goes to third and the context goes to fourth, which matches the casts in get.
     */
    constructor(third: String?, fourth: Context, first: ProfileManager, second: AuthController) :
            this(first, second, third, fourth, 1)

    /**
     * Computes a result, or throws an exception if unable to do so.
     *
     * @return computed result
     * @throws Throwable if unable to compute a result
     */
    override fun get(): Any {
        // Each slot must already hold the type its branch casts to. A wrong type, or a null in a
        // non-null cast, throws when get runs, not when the supplier is built.
        when (kind) {
            0 -> return deRegisterDevice(
                fourth as Context,
                third as DeviceManager,
                second as AuthController,
                first as ProfileManager
            )
            1 -> return getLoginSequence(
                fourth as Context,
                second as AuthController,
                first as ProfileManager,
                third as String
            )
            else -> {
                val data = first as ProgramData
                val recordingId = second as String?
                val postRollDuration = third as String?
                val action = fourth as String

                val input = RecordingInput()
                // Each field is set only when its source is non-empty, so null or empty values
                // leave the RecordingInput defaults in place. The device id is looked up twice:
                // once to test it and once to assign it.
                if (StringUtils.isNotEmpty(
                        DeviceUtils.getDeviceId(
                            AppManager.appContext
                        )
                    )
                ) {
                    input.client_device_id = DeviceUtils.getDeviceId(AppManager.appContext)
                }
                if (StringUtils.isNotEmpty(data.id)) {
                    input.program_id = data.id
                }
                if (StringUtils.isNotEmpty(recordingId)) {
                    input.recording_id = recordingId
                }
                if (StringUtils.isNotEmpty(postRollDuration)) {
                    input.post_roll_duration = postRollDuration
                }

                // The source types are copied one by one into a new list, and that list is what
                // the request carries.
                val devices: Iterable<String> = RecordingManager.sourceTypes
                val deviceType: MutableList<String> = ArrayList()
                for (device in devices) {
                    deviceType.add(device)
                }
                input.recording_devices = deviceType

                return RecordingManager.api.manageSingleRecording(action, input)
            }
        }
    }
}
