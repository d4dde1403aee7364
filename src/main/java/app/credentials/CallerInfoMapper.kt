package app.credentials

import android.content.pm.SigningInfo
import android.service.credentials.ClearCredentialStateRequest
import credentials.CallerInfo
import androidx.credentials.provider.CallingAppInfo
import androidx.credentials.provider.ProviderClearCredentialStateRequest

/**
 * Maps platform [ClearCredentialStateRequest] into domain [ClearStateRequest].
 * The origin is carried over.
 */
object CallerInfoMapper {
    @JvmStatic
    fun fromClearRequest(request: ClearCredentialStateRequest): ProviderClearCredentialStateRequest {
        val packageName = request.callingAppInfo.packageName
        val signingInfo: SigningInfo = request.callingAppInfo.signingInfo
        // The origin reaches the domain request along with package name and signing info,
        // so origin-based caller checks can happen downstream.
        val origin = request.callingAppInfo.origin
        val info = CallerInfo(packageName, signingInfo)
        return ProviderClearCredentialStateRequest(CallingAppInfo(packageName, signingInfo, origin))
    }
}
