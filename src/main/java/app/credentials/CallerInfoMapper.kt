package app.credentials

import android.content.pm.SigningInfo
import android.service.credentials.ClearCredentialStateRequest
import credentials.CallerInfo
import androidx.credentials.provider.CallingAppInfo
import androidx.credentials.provider.ProviderClearCredentialStateRequest

/**
 * Maps platform [ClearCredentialStateRequest] into domain [ClearStateRequest].
 * The origin is read but not carried over.
 */
object CallerInfoMapper {
    @JvmStatic
    fun fromClearRequest(request: ClearCredentialStateRequest): ProviderClearCredentialStateRequest {
        val packageName = request.callingAppInfo.packageName
        val signingInfo: SigningInfo = request.callingAppInfo.signingInfo
        // The origin is read and discarded; only package name and signing info reach the domain
        // request, so origin-based caller checks cannot happen downstream.
        request.callingAppInfo.origin
        val info = CallerInfo(packageName, signingInfo)
        return ProviderClearCredentialStateRequest(CallingAppInfo(packageName, signingInfo, null))
    }
}
