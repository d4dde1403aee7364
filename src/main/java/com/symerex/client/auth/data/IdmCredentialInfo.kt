/*
 * Holds the identity-provider assertion, its lifetime, the external credential, refresh token and
 * extra data, serialized with Gson under the ext_* names and passed between components as a
 * Parcelable. Expiry checks combine the stored timestamp and lifetime through TimeUtils.
 * writeToParcel and CredentialInfoCreator.createFromParcel must keep the same field order, and the
 * companion CREATOR is how Android rebuilds instances.
 */
package com.symerex.client.auth.data

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.symerex.client.auth.AuthController
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import java.util.HashMap

/**
 * Container for credential information to persist.
 */
data class IdmCredentialInfo @JvmOverloads constructor(
    @SerializedName("ext_assertion_source") val assertionSource: String?,
    @SerializedName("ext_assertion") val assertion: String?,
    @SerializedName("ext_assertion_expires_in_secs") val expiresInSecs: Int,
    @SerializedName("ext_assertion_timestamp_secs") val timestampSecs: Long,
    @SerializedName("ext_credential") val credential: String?,
    @SerializedName("ext_refresh_token") val refreshToken: String?,
    @SerializedName("extra_data") val extraData: Map<String, String> = HashMap()
) : Parcelable {

    val secondsRemaining: Long
        get() {
            // Timestamp plus lifetime minus the current time: timestamp 1000, lifetime 3600 and
            // current time 4000 give 600, and the value turns negative once the lifetime has
            // passed.
            return timestampSecs + expiresInSecs - TimeUtils.currentTime()
        }

    fun isExpired(): Boolean {
        // A lifetime of -1 or a zero timestamp means no expiry is known, so the credential counts
        // as never expired. A lifetime of 3600 is checked as 3540, while 30 clamps to 0 rather
        // than going negative.
        if (expiresInSecs != -1 && timestampSecs != 0L) {
            AuthController.log.i(TAG, "idm credential expires in $secondsRemaining seconds")
            // Treat the credential as expiring 60 seconds early
            return TimeUtils.isExpired(timestampSecs, Math.max(expiresInSecs - 60, 0))
        }
        return false
    }

    /** isExpired, which already counts the last 60 seconds as expired. */
    val isExpiredOrNearExpiry: Boolean
        get() = isExpired()

    /** The user's id at the identity provider, which is sent as the external credential. */
    fun getUserId(): String = credential ?: ""

    /**
     * True only when assertion, source, credential and refresh token are all non-empty; the timing
     * fields and extra data are not checked.
     */
    fun hasAllFields(): Boolean {
        return StringUtils.isNotEmpty(assertion)
                && StringUtils.isNotEmpty(assertionSource)
                && StringUtils.isNotEmpty(credential)
                && StringUtils.isNotEmpty(refreshToken)
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is IdmCredentialInfo) return false
        if (assertionSource != other.assertionSource) return false
        if (assertion != other.assertion) return false
        if (expiresInSecs != other.expiresInSecs) return false
        if (timestampSecs != other.timestampSecs) return false
        if (credential != other.credential) return false
        if (refreshToken != other.refreshToken) return false
        return extraData == other.extraData
    }

    /**
     * Uses the same fields equals compares, so equal objects hash equally; timestampSecs adds only
     * its low 32 bits through toInt.
     */
    override fun hashCode(): Int {
        var result = assertionSource?.hashCode() ?: 0
        result = 31 * result + (assertion?.hashCode() ?: 0)
        result = 31 * result + expiresInSecs
        result = 31 * result + timestampSecs.toInt()
        result = 31 * result + (credential?.hashCode() ?: 0)
        result = 31 * result + (refreshToken?.hashCode() ?: 0)
        result = 31 * result + extraData.hashCode()
        return result
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("IdmCredentialInfo { ")

        sb.append("ext_assertion = ").append(assertion)
                .append("\next_assertion_expires_in_secs = ").append(expiresInSecs)
                .append("\next_assertion_timestamp_secs = ").append(timestampSecs)
                .append("\next_assertion_source = ").append(assertionSource)
                .append("\next_credential = ").append(credential)
                .append("\next_refresh_token = ").append(refreshToken)


        sb.append("\nextra_data = ").append(extraData)

        return sb.toString()
    }

    /**
     * The order here must match the reads in createFromParcel, since changing one side alone
     * shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(assertionSource)
        dest.writeString(assertion)
        dest.writeInt(expiresInSecs)
        dest.writeLong(timestampSecs)
        dest.writeString(credential)
        dest.writeString(refreshToken)
        dest.writeMap(extraData)
    }

    class CredentialInfoCreator : Parcelable.Creator<IdmCredentialInfo> {

        override fun createFromParcel(source: Parcel): IdmCredentialInfo? {
            val assSource = source.readString()
            val assertion = source.readString()
            val expiresInSec = source.readInt()
            val timeStampSec = source.readLong()
            val credential = source.readString()
            val refreshToken = source.readString()
            @Suppress("UNCHECKED_CAST")
            val extraData = source.readHashMap(IdmCredentialInfo::class.java.classLoader) as Map<String, String>
            return IdmCredentialInfo(assSource, assertion, expiresInSec, timeStampSec, credential, refreshToken, extraData)
        }

        override fun newArray(size: Int): Array<IdmCredentialInfo?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        private const val TAG = "IdmCredentialInfo"
        @JvmField
        val CREATOR = CredentialInfoCreator()
    }

}
