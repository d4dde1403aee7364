/*
 * Records each account's consent to personalized ads and decides whether the consent prompt must
 * be shown. Each account's choice is saved as a Gson-serialized setting in its own file, holding
 * the accepted flag and the agreement text that was current when it was saved. isAgreementCurrent
 * and needsConsent compare that stored text with the current dictionary text, so changed text asks
 * for consent again. Saving also pushes the limit-ad-tracking value to the event context and
 * publishes an update event.
 */
package app.legal

import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.legal.PersonalizedAdsUserSetting
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.context.UpdateCustomDataEvent
import app.connect.component.ConnectComponentImpl
import app.storage.FileStorage
import app.storage.FileStore

class PersonalizedAdsManager {

    
    interface PersonalizedAdsListener {
        fun onAccepted()
        fun onDeclined()
    }
    
    /**
     * Both dependencies are read when the object is constructed, and the casts throw if the app
     * dependencies are not a ConnectComponentImpl.
     */
    val dictionary = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    val storage: FileStore = FileStorage()
    val profileManager = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager()
    
    companion object {
        // Shared by every instance, since it lives in the companion object.
        var listener: PersonalizedAdsListener? = null
    }
    
    fun getAccountId(): String {
        return profileManager.accountId
    }
    
    fun loadSettings(accountId: String): PersonalizedAdsUserSetting? {
        val fileName = "personalized_ads_agreement_$accountId.json"
        val content = storage.readFile(fileName)
        // A missing or empty file gives null, which the callers treat as not accepted and not
        // current.
        return if (content.isNullOrEmpty()) null
        else Gson().fromJson(content, PersonalizedAdsUserSetting::class.java)
    }
    
    fun isAgreementCurrent(): Boolean {
        val setting = loadSettings(getAccountId()) ?: return false
        return dictionary.getStringByKey("personalized_ads_text") == setting.agreement
    }
    
    fun isAccepted(): Boolean {
        return loadSettings(getAccountId())?.accepted ?: false
    }
    
    fun shouldShowAgreement(): Boolean {
        return FeatureFlags.enablePersonalizedAdsAgreement && 
               dictionary.getStringByKey("personalized_ads_text").isNotEmpty()
    }
    
    fun saveSettings(accountId: String, accepted: Boolean) {
        val limitAdTracking = !accepted
        val agreement = dictionary.getStringByKey("personalized_ads_text")
        // Double negation: accepted true gives limitAdTracking false, so the stored accepted value
        // is true.
        val setting = PersonalizedAdsUserSetting(!limitAdTracking, agreement)
        
        val fileName = "personalized_ads_agreement_$accountId.json"
        val content = Gson().toJson(setting)
        storage.writeFile(fileName, content)
        
        EventHub.getInstance().eventContext.setLimitAdTracking(limitAdTracking)
        EventHub.getInstance().publish(UpdateCustomDataEvent())
    }
    
    fun needsConsent(): Boolean {
        return shouldShowAgreement() && !isAgreementCurrent()
    }
    
}
