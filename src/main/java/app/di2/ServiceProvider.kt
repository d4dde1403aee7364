/*
 * Acts as a javax.inject Provider that builds a login controller from providers held in its
 * untyped fields. Through sendEmmPing, it also decides whether to send a ping using the k_2
 * owner's components. The ping path reads settings from a b0_2 dictionary, checks sfcode
 * membership and a TTL, sends a GET, and then records the send time.
 */
package app.di2

import androidx.appcompat.widget.j_2
import app.connect.component.AuthProviders
import app.localization.LocalizedStrings
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.device.DeviceManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.login.createLoginController
import com.symerex.client.vending.VendingManager
import com.nielsen.app.sdk.a_2
import com.nielsen.app.sdk.b0_2
import com.nielsen.app.sdk.k_2
import com.nielsen.app.sdk.q0_2
import com.nielsen.app.sdk.x_2
import org.json.JSONArray
import org.json.JSONException
import javax.inject.Provider
import app.scheduling.Repository

/**
 * Every field is typed Any? so that each constructor can store unrelated objects in the same
 * slots; kind records which layout was used.
 */
class ServiceProvider(
  private val owner: Any?,
  var fpid: Any?,
  var lastPingTime: Any?,
  var pingTimestamp: Any?,
  var resolvedId: Any?,
  private val kind: Int
) : Provider<Any> {
 /**
  * fpid, lastPingTime and pingTimestamp start as empty strings, so the fpid URL path stays off
  * until fpid is set to a non-empty string.
  */
 constructor(owner : k_2?) : this(owner , "" , "" , "" , null , 3)

  /**
   * Arguments are moved into the primary slots: the auth controller provider to owner, the profile
   * provider to fpid, the device provider to lastPingTime, the dictionary provider to
   * pingTimestamp, and AuthProviders to resolvedId.
   */
  constructor(
    authProviders: AuthProviders?,
    authControllerProvider: Provider<*>?,
    profileManagerProvider: Provider<*>?,
    deviceManagerProvider: Provider<*>?,
    dictionaryProvider: Provider<*>?
  ) : this(authControllerProvider, profileManagerProvider, deviceManagerProvider, dictionaryProvider, authProviders, 1)

  // Kind 0 builds the media data source, any other kind the login controller.
  override fun get(): Any {
    return when (kind) {
      // Kind 0 (a media data source over network, storage and cache providers) has no call site
      // here and its types are nowhere in the tree.
      else -> {
        var dispatcher2 = resolvedId as AuthProviders
        val dispatcher = owner as Provider<AuthController>
        // Every get() call asks each provider again and calls createLoginController again.
        val session = dispatcher.get()
        val profileManagerProvider = fpid as Provider<ProfileManager>
        val demographic = profileManagerProvider.get()
        val emm = lastPingTime as Provider<DeviceManager>
        val viewer = emm.get()
        val dictionaryProvider = pingTimestamp as Provider<LocalizedStrings>
        val ads = dictionaryProvider.get()
        val vendingManager = VendingManager.getInstance()
        val policy = createLoginController(session, demographic, vendingManager, viewer, ads, dispatcher2.authInfoLazy)

        // Throws NullPointerException if createLoginController returned null, rather than
        // returning null.
        java.util.Objects.requireNonNull(policy)
        return policy
      }
    }
  }

  /**
   * Returns true only after the ping is handed to playbackState; every earlier exit returns false,
   * and some of them log a reason first.
   */
  fun sendEmmPing(): Boolean {
    var emmPingApp = this.owner as k_2?
    if (emmPingApp == null) return false
    val instrumentation: a_2? = emmPingApp.n
    val playbackState: x_2? = emmPingApp.o
    val playlist: q0_2? = emmPingApp.m
    if (instrumentation == null || playbackState == null || playlist == null) return false
    val clock: b0_2 = instrumentation.I ?: return false
    val propertyName = clock.d("nol_sfcode")
    val canonicalPlayerName = clock.d("nol_emmsfcodelist")
    var validProducerFlag = false
    // A null or empty sfcode list, or one that fails to parse, leaves the flag false, so the ping
    // is refused below.
    if (canonicalPlayerName != null && !canonicalPlayerName.isEmpty()) {
      try {
        val jsonArray = JSONArray(canonicalPlayerName)
        var i = 0
        while (true) {
          if (i >= jsonArray.length()) break
          if (jsonArray.getString(i).equals(propertyName, ignoreCase = true)) {
            validProducerFlag = true
            break
          }
          i++
        }
      } catch (e: JSONException) {emmPingApp.g(e, '\u0045', "JSON Exception occurred while validating Emm sfcode list for Emm ping - (%s)", e.message)
      }
    }
    if (!validProducerFlag) {
      emmPingApp.d('\u0044', "Unable to process Emm ping as current sfcode (%s) is not present in emm sfcode list (%s)", propertyName, canonicalPlayerName)
      return false
    }
    val isFpidEnabled = q0_2.s(clock.d("enableFpid"), false)
    val fpidURL = clock.d("nol_fpidURL_app")
    // The fpid path needs the enableFpid flag, a non-empty nol_fpidURL_app, and a non-empty fpid
    // on this object.
    val useFpidUrlForEmmPing = isFpidEnabled && fpidURL != null && !fpidURL.isEmpty() && this.fpid != null && !(this.fpid as String?)!!.isEmpty()
    if (useFpidUrlForEmmPing) {
      var last_ping_time_ms = clock.c(0L, "nol_emm_ttl")
      var lastPingTimeStr: String? = this.lastPingTime as String?
      val lastPingTimeVal = if (lastPingTimeStr != null && !lastPingTimeStr.isEmpty()) {
        lastPingTimeStr.toLong()
      } else {
        0L
      }
      // With nol_emm_ttl at 100 and lastPingTime "1000", a clock value of 1050 gives 50, which is
      // at most 100, so the ping is refused; a clock value of 1200 gives 200 and proceeds. A
      // non-numeric lastPingTime makes toLong throw.
      if (q0_2.T() - lastPingTimeVal <= last_ping_time_ms) {
        emmPingApp.d('\u0044', "Unable to process Emm ping as it's TTL is not expired ! ")
        return false
      }
    }
    // Picks the URL template key for the path decided above; an empty template under that key
    // means no ping is sent.
    val propertyName2 = clock.d(if (useFpidUrlForEmmPing) "nol_fpidURL_app" else "nol_emmURL_app")
    if (propertyName2 == null || propertyName2.isEmpty()) {
      emmPingApp.d('\u0044', "Emm ping is disabled")
      return false
    }
    // nol_fpid is placed in the dictionary before clock.x builds the ping, and it is removed again
    // on both the empty-result path and the sent path.
    clock.n("nol_fpid", this.fpid as String?)
    val encodePing = clock.x(propertyName2)
    if (encodePing.isEmpty()) {
      // Removal locks on clock itself; a failure there is logged and the result stays false.
      synchronized(clock) {
        try {
          clock.k.remove("nol_fpid")
        } catch (e2: Exception) {
          clock.a.g(e2, '\u0045', "Cound not remove key(%s) from dictionary", "nol_fpid")
        }
      }
      return false
    }
    val first = q0_2.T()
    playbackState.f(1, -1, 15, first, encodePing, "GET", playlist.D())
    emmPingApp.d('\u0044', "Emm ping generated")
    // The stored send time is what the TTL check parses on the next call.
    this.pingTimestamp = q0_2.T().toString()
    this.lastPingTime = this.pingTimestamp
    this.resolvedId =
      if ((this.fpid as String) !!.isEmpty()) this.fpid as String? else if (this.lastPingTime as String? != null) this.lastPingTime as String? else this.pingTimestamp as String?
    synchronized(clock) {
      try {
        clock.k.remove("nol_fpid")
      } catch (e2: Exception) {
        clock.a.g(e2, '\u0045', "Cound not remove key(%s) from dictionary", "nol_fpid")
      }
    }
    return true
  }

}
