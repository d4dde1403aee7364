/*
 * Saves and fetches username/password pairs through the AndroidX Credential Manager, and logs each
 * outcome to EventHub under the shared TAG. Saving runs the suspend save call inside runBlocking,
 * so store can return a plain Boolean. Fetching launches the request in the caller's coroutine
 * scope and bridges it into a suspend result, which is then wrapped in an RxJava Single. Both
 * paths build a fresh CredentialManager from the given Activity on each call, and the class keeps
 * no state between calls.
 */
package com.symerex.client.connect.core.login

import android.app.Activity
import androidx.credentials.CreatePasswordRequest
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetPasswordOption
import androidx.credentials.PasswordCredential
import androidx.credentials.exceptions.CreateCredentialCancellationException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.util.rxObservable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import rx.Single
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class ClientCredentialManager : UserCredentialsCloudStore {

    /**
     * Fixed at false for this store, and nothing in the class changes it.
     */
    override fun isSilentLogin(): Boolean {
        return false
    }

    // Blocks the caller until the save dialog has finished.
    override fun store(username: String, password: String, activity: Activity): Boolean {
      var result = false
      // runBlocking holds the calling thread until the IO-dispatched save completes, and result is
      // read only after the block returns.
      runBlocking(Dispatchers.IO) {
        val deferred = async {
          return@async saveCredential(
              username,
              password,
              activity
          )
        }
        result = deferred.await()
      }
      return result
    }

    /**
     * Returns true only when createCredential returns normally. A cancellation or any other
     * CreateCredentialException is logged and gives false, while exceptions of other types
     * propagate out of store. The viewed-screen event and the success log fire only on the success
     * path.
     */
    private suspend fun saveCredential(username: String, pwd: String, activity: Activity): Boolean {
      var result = false
      try {
        val credentialManager = CredentialManager.create(activity)
        val createPasswordRequest = CreatePasswordRequest(username, pwd)
        credentialManager.createCredential(activity, createPasswordRequest)
        EventHub.getInstance().publish(ViewedScreenEvent("Save Credential Dialog"))
        EventHub.getInstance().info(TAG, "Credentials Saved!")
        result = true
      } catch (e: CreateCredentialCancellationException) {
        EventHub.getInstance().info(TAG, "User cancelled the save flow. Error:- {}", e.errorMessage)
      } catch (e: CreateCredentialException) {
        EventHub.getInstance().info(TAG, "Credentials cannot be saved. Error:- {}", e.errorMessage)
      }
      return result
    }

    override fun retrieve(activity: Activity, coroutineScope: CoroutineScope, autoSelect: Boolean): Single<UserCredentials> {
        return com.symerex.client.util.rxSingle {
            // The !! turns each null outcome of getCredential (a cancel, no stored credential, or
            // another fetch failure) into a NullPointerException thrown inside the rxSingle block,
            // not into an emitted value.
            getCredential(activity, coroutineScope, autoSelect)!!
        }
    }

    private suspend fun getCredential(
      activity: Activity,
      coroutineScope: CoroutineScope,
      autoVerify: Boolean,
    ): UserCredentials? {
      // suspendCoroutine suspends until one branch of the launched job calls resume, and each
      // handled branch resumes exactly once, with either credentials or null.
      return suspendCoroutine { continuation ->
        val credentialManager = CredentialManager.create(activity)
        // autoVerify is passed as isAutoSelectAllowed, the library flag that allows a credential
        // to be picked without the user choosing it.
        val credentialOption = listOf(GetPasswordOption(isAutoSelectAllowed = autoVerify))
        // The fetch runs in the caller-supplied scope, so its dispatcher and lifetime come from
        // that scope, not from the suspended coroutine.
        coroutineScope.launch {
          try {
            val result = credentialManager.getCredential(
              activity,
              GetCredentialRequest(credentialOption)
            )
            val credential = result.credential;
            // This is a safe cast, so a credential of another type gives null here. The fallbacks
            // below then yield UserCredentials with two empty strings, not a failure.
            val passwordCredential = credential as? PasswordCredential
            EventHub.getInstance().publish(ViewedScreenEvent("Fetch Credential Dialog"))
            EventHub.getInstance().info(TAG, "Fetched Credentials Successfully")
            val cred = UserCredentials(
              passwordCredential?.id ?: "", passwordCredential?.password ?: "")
            continuation.resume(cred)
          } catch (e: GetCredentialCancellationException) {
            EventHub.getInstance().info(TAG, "User cancelled the request. Error:- {}", e.errorMessage)
            continuation.resume(null)
          } catch (e: NoCredentialException) {
            EventHub.getInstance().info(TAG, "Credentials not found. Error:- {}", e.errorMessage)
            continuation.resume(null)
          } catch (e: GetCredentialException) {
            EventHub.getInstance().info(TAG, "Error fetching the credentials. Error:- {}", e.errorMessage)
            continuation.resume(null)
          }
        }
      }

    }
}
