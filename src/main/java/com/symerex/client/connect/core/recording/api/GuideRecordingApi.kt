/*
 * Wraps GuideAPI recording calls and converts their RxJava 2 results into RxJava 3 singles. The
 * manage and V53 calls add the current auth token and active profile id, which are read again on
 * every call.
 */
package com.symerex.client.connect.core.recording.api

import androidx.appcompat.widget.j_2
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.Optional
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.RecordingInput
import hu.akarnokd.rxjava3.interop.RxJavaInterop

class GuideRecordingApi( val api: GuideAPI,
                         val authController: AuthController,
                         val profileManager: ProfileManager) {

    val statusFilter = "completed,ongoing,scheduled,partial,discontinuity"

    /**
     * A null recording becomes Optional.None. singleOrError fails if the call emits no item or
     * more than one.
     */
    fun manageSingleRecording(programId: String, input: RecordingInput) =
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(api.manageSingleRecordings(
            authToken,
            activeProfileId,
            programId,
            input
        ).map { recording -> if (recording != null) Optional.Some(recording) else Optional.None }).singleOrError()

    /**
     * This call sends no auth token or profile id.
     */
    fun fetchRecordedProgramDetails(programId: String) =
        hu.akarnokd.rxjava3.interop.RxJavaInterop.toV3Observable(api.getRecordedProgramDetails(programId)).singleOrError()

    /**
     * Here toV3Single converts directly, with no singleOrError step.
     */
    fun fetchRecordingDetailsByProgramIdV53(programId: String) =
        RxJavaInterop.toV3Single(api.fetchRecordingDetailsByProgramIdV53(authToken, activeProfileId, programId).map { recording -> if (recording != null) Optional.Some(recording) else Optional.None })

    /**
     * The token is read anew on each access, so a refreshed token applies to the next call.
     */
    val authToken: String
        get() = authController.getAuthToken()

    val activeProfileId: String
        get() = profileManager.activeProfileId
}
