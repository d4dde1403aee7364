/*
 * Records each account's consent to viewership data sharing and decides when the agreement must be
 * shown. Each account's choice is saved as a Gson-serialized setting holding the allow flag and
 * the agreement text that was current when it was saved. needsAgreement returns true when sharing
 * is enabled and either no setting exists or its stored text differs from the current text. Saving
 * also updates the event context's data-share flag and publishes an update event.
 */
package app.legal

import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.legal.ViewershipDataUserSetting
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.log.event.context.UpdateCustomDataEvent
import app.connect.component.ConnectComponentImpl
import app.storage.FileStorage
import app.storage.FileStore

/**
 * Manages viewership data collection agreement
 */
class ViewershipDataManager {
    
    interface ViewershipDataListener {
        fun onAccepted()
        fun onDeclined()
    }
    
    /**
     * Resolved when the object is constructed, and the casts throw unless the app dependencies are
     * a ConnectComponentImpl.
     */
    val profileManager = (AppManager.appDependencies as ConnectComponentImpl).getProfileManager()
    val dictionary = (AppManager.appDependencies as ConnectComponentImpl).getNetworkConfig()
    val storage: FileStore = FileStorage()
    
    companion object {
        var listener: ViewershipDataListener? = null
    }
    
    fun getAccountId(): String {
        return profileManager.accountId
    }
    
    fun loadSettings(accountId: String): ViewershipDataUserSetting? {
        val fileName = "viewership_agreement_$accountId.json"
        val content = storage.readFile(fileName)
        return if (content.isNullOrEmpty()) null
        else Gson().fromJson(content, ViewershipDataUserSetting::class.java)
    }
    
    /**
     * False when no file exists or the file is empty, as well as when the user declined.
     */
    fun isAccepted(): Boolean {
        return loadSettings(getAccountId())?.accepted ?: false
    }
    
    fun isDataSharingEnabled(): Boolean {
        return FeatureFlags.enableDataViewershipAgreement && 
               dictionary.getStringByKey("viewership_data_sharing_text").isNotEmpty()
    }
    
    fun saveSettings(accountId: String, declined: Boolean) {
        // The parameter is inverted: declined false stores and publishes allowDataSharing true.
        val allowDataSharing = !declined
        val agreement = dictionary.getStringByKey("viewership_data_sharing_text")
        val setting = ViewershipDataUserSetting(allowDataSharing, agreement)
        
        val fileName = "viewership_agreement_$accountId.json"
        val content = Gson().toJson(setting)
        storage.writeFile(fileName, content)
        
        EventHub.getInstance().eventContext.setAllowViewDataShare(allowDataSharing)
        EventHub.getInstance().publish(UpdateCustomDataEvent())
    }
    
    fun needsAgreement(): Boolean {
        if (!isDataSharingEnabled()) return false
        
        val setting = loadSettings(getAccountId())
        return setting?.let {
            dictionary.getStringByKey("viewership_data_sharing_text") != it.agreement
        } ?: true
    }
    
}
