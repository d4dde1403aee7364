/*
 * Shows a TV screen that creates a new profile or edits one passed in as JSON under the argument
 * key "selected profile". onStart shows a spinner, subscribes to the avatar manager's refresh
 * subject and then asks it to refresh. On success, refreshProfileImage shows the chosen content,
 * the profile's avatar or the default avatar, and records imageRefId, which goes into the image's
 * accessibility description. D-pad center on the save, cancel or image view saves, pops the screen
 * or opens the image selection screen. saveProfile checks the trimmed name, then calls addProfile
 * or updateProfile and receives the result on the main thread through an observer that is given
 * this fragment.
 */
package com.symerex.client.connect.tv.settings.profiles

import android.view.accessibility.AccessibilityEvent
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ui.alert.ErrorAlert
import com.fortcollins.tv.platform.R
import com.google.gson.Gson
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.FragmentNavigator
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.rest.data.AddProfilePostData
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.StringUtils
import app.connect.component.ConnectComponentImpl
import com.fortcollins.tv.platform.databinding.TvFullViewManageProfileDetailsFragmentBinding
import app.dialog.BaseAlertDialog
import app.dialog.SimpleAlertDialog
import app.mainmenu.TvBaseFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import profiles.AddProfileObserver
import profiles.ProfileImageSelectionFragment
import profiles.ProfileImageSubjects
import profiles.UpdateProfileObserver
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import java.util.UUID

class ProfileDetailsFullViewFragment : TvBaseFragment() {
    /** Told when the shown profile has changed. */
    @JvmField var listener: com.symerex.client.connect.tv.ProfileListener? = null

    companion object {

        /**
         * Index of the default avatar in the unmatched avatar list; the default key and the
         * default imageRefId both read this index, so they refer to the same item.
         */
        const val DEFAULT_AVATAR_INDEX = 0

        /**
         * Returns the key of the first unmatched avatar, or an empty string when that list has no
         * items; callers test isNotEmpty to detect that case, and the !! throws if toAvatarKey
         * gives null for that item.
         */
        @JvmStatic
        fun getDefaultAvatarUrl(): String {
            val avatarList = ProfileAvatarManager.getInstance().unmatchedContent
            return if (StringUtils.hasItems(avatarList)) {
                ProfileAvatarManager.toAvatarKey(avatarList[DEFAULT_AVATAR_INDEX])!!
            } else {
                ""
            }
        }

        // True when no loaded profile already uses the name, ignoring case
        @JvmStatic
        fun isNameAvailable(name: String): Boolean {
            // blockingGet runs synchronously on the calling thread; isEmpty emits true when no
            // profile passes the filter, so with no loaded profiles every name counts as
            // available, while "Kids" against an existing "kids" does not.
            return Observable.fromIterable((AppManager.appDependencies as ConnectComponentImpl).profileManager.loadedProfiles)
                .filter { profile -> profile.user_nick_name.equals(name, true) }
                .isEmpty()
                .blockingGet()
        }
    }
/**
 * Assigned in onCreateView; every method that touches views depends on that having run first.
 */
lateinit var binding: TvFullViewManageProfileDetailsFragmentBinding
    private val clientDictionary by lazy { (AppManager.appDependencies as ConnectComponentImpl).networkConfig }
    /**
     * Last value emitted by ProfileImageSubjects.selectedContentSubject; when set, it wins over
     * the profile's avatar in refreshProfileImage and supplies the avatar key in saveProfile.
     */
    private var selectedContent: ContentData? = null
    /**
     * Null means create mode, and saveProfile branches on it.
     */
    private var profile: Profile? = null
    /**
     * Content id of the shown image, put in place of {REF_ID} in the image description in onStart;
     * stays null if no branch sets it.
     */
    private var imageRefId: String? = null
    private var addProfileDisposable: AddProfileObserver? = null
    private var updateProfileDisposable: UpdateProfileObserver? = null
    private var profileImageDisposable: Disposable? = null
    /**
     * Subscribed when the fragment is constructed rather than in a lifecycle callback, so it runs
     * for the fragment's whole life and is disposed only in onDestroy.
     */
    private val contentSubscription = ProfileImageSubjects.selectedContentSubject.subscribe { contentData -> selectedContent = contentData }

    /**
     * Picks the image in order of precedence: selected content, then the edited profile's avatar,
     * then the default avatar when neither exists.
     */
    private fun refreshProfileImage() {
        val content = selectedContent
        if (content != null) {
            val builder = FrescoImage.Builder(binding.profileImage)
            builder.setFromContent(content)
            // Sized from the view's current width and height.
            builder.width = binding.profileImage.width
            builder.height = binding.profileImage.height
            builder.aspect = FrescoImage.ImageAspect.LOGO
            builder.apply()
            imageRefId = selectedContent?.contentId
            // Moves focus to the image and sends a focus event so accessibility services announce
            // the newly chosen picture.
            binding.profileImage.requestFocus()
            binding.profileImage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        } else if (profile != null) {
            // A profile with no avatar gets the default key written into the Profile object
            // itself, so a later update sends that key unless new content is chosen.
            if (StringUtils.isEmpty(profile?.avatar_url)) {
                profile?.avatar_url = getDefaultAvatarUrl()
                val avatarList = ProfileAvatarManager.getInstance().unmatchedContent
                if (StringUtils.hasItems(avatarList)) {
                    imageRefId = avatarList[DEFAULT_AVATAR_INDEX]?.contentId
                }
            }
            ProfileAvatarManager.loadAvatar(profile, binding.profileImage, false, null)
            val avatarManager = ProfileAvatarManager.getInstance()
            val avatarUrl = profile?.avatar_url
            // This lookup replaces the id set just above; with no match it becomes an empty string
            // rather than null, so onStart still builds a description.
            val contentItem = avatarManager.contentItems
                ?.find { item -> ProfileAvatarManager.toAvatarKey(item).equals(avatarUrl) }
            imageRefId = if (contentItem != null) contentItem.contentId else ""
        } else {
            // Uses a throwaway Profile only to display the default; when no default exists nothing
            // loads and imageRefId is left unchanged.
            val defaultAvatarUrl = getDefaultAvatarUrl()
            if (defaultAvatarUrl.isNotEmpty()) {
                val defaultProfile = Profile().also {
                    it.avatar_url = defaultAvatarUrl
                }
                ProfileAvatarManager.loadAvatar(defaultProfile, binding.profileImage, false, null)
                val avatarList = ProfileAvatarManager.getInstance().unmatchedContent
                if (StringUtils.hasItems(avatarList)) {
                    imageRefId = avatarList[DEFAULT_AVATAR_INDEX]?.contentId
                }
            }
        }
    }

    /**
     * Shows the message in an error alert; cancelling it returns focus to the name field.
     */
    fun showSaveError(errorMessage: String, throwable: Throwable) {
        val alert = ErrorAlert.Builder("error saving profile: $errorMessage")
        alert.setCancelCallback { binding.profileName.requestFocus() }
        alert.showIn(activity)
    }

    override fun getTitle(): String {
        return "Profile Details"
    }

    /**
     * Acts only on D-pad center, chosen by the id of the focused view; Back hides the spinner; the
     * event is always passed on to super.
     */
    override fun handleKeyUp(keyEvent: KeyEvent): Boolean {
        val currentFocus = activity?.currentFocus
        if (currentFocus != null) {
            if (keyEvent.keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                when (currentFocus.id) {
                    R.id.save_button -> {
                        saveProfile()
                    }
                    R.id.cancel_button -> {
                        uiFragmentInterface?.let { (it as FragmentNavigator).doPop(true) }
                    }
                    R.id.profile_image -> {
                        uiFragmentInterface?.let { (it as FragmentNavigator).pushUIFragment(ProfileImageSelectionFragment(), true) }
                    }
                }
            }

            if (keyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                (tvController as TvControllerFragment).hideSpinner()
            }
        }
        return super.handleKeyUp(keyEvent)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        handlesKeys = false
        // Inflated without a parent, which the InflateParams suppression covers.
        val inflate = inflater.inflate(R.layout.tv_full_view_manage_profile_details_fragment, null, false)
        binding = TvFullViewManageProfileDetailsFragmentBinding.bind(inflate)
        binding.profileName.hint = clientDictionary.getResolvedString(R.string.name_placeholder_text)
        // With voice announcements on and no content selected, the title takes focus first so it
        // is read out; otherwise the name field gets focus.
        if (AppManager.mainController.voiceOver.isAnnounceEnabled && selectedContent == null) {
            binding.profileDetailsPageTitle.isFocusable = true
            binding.profileDetailsPageTitle.requestFocus()
            binding.profileDetailsPageTitle.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        } else {
            binding.profileName.requestFocus()
        }
        val arguments = arguments
        if (arguments != null) {
            val json = arguments.getString("selected profile")
            // A missing key gives a null string, for which Gson returns null, leaving the screen
            // in create mode.
            profile = Gson().fromJson(json, Profile::class.java)

            if (profile != null) {
                binding.profileName.setText(profile?.user_nick_name)
            }
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        contentSubscription.dispose()
        addProfileDisposable?.dispose()
        updateProfileDisposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        refreshProfileImage()
    }

    /**
     * Subscribes before calling refresh so that the result of that call reaches this subscriber;
     * the spinner is hidden on either outcome.
     */
    override fun onStart() {
        super.onStart()
        (tvController as TvControllerFragment).showSpinner()
        val avatarManager = ProfileAvatarManager.getInstance()
        profileImageDisposable = avatarManager.refreshSubject.subscribe { result: Boolean ->
            (tvController as TvControllerFragment).hideSpinner()
            if (result) {
                refreshProfileImage()
                if (imageRefId != null) {
                    // Example: an imageRefId of "42" replaces {REF_ID} in the edit-image
                    // description string.
                    val modifiedDescription = clientDictionary.getStringWithReplacements(R.string.accessibility_edit_profile_image, ImmutableMap.ofOne("{REF_ID}", imageRefId) as Map<String, String>)
                    binding.profileImage.contentDescription = modifiedDescription
                }
            } else {
                EventHub.getInstance().debug("NET003DEBUG", "ProfileDetailsFullViewFragment error fetching profile image")
                val alert = ErrorAlert.Builder("error fetching profile image")
                // On a failed fetch the screen is popped when the alert is cancelled.
                alert.setCancelCallback { (uiFragmentInterface as? FragmentNavigator)?.doPop(true) }
                alert.showIn(activity)
            }
        }
        context?.applicationContext
        avatarManager.refresh()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the subscription made in onStart, so each start creates a fresh one.
        profileImageDisposable?.dispose()
    }

    private fun saveProfile() {
        // The predicate strips spaces and control characters at both ends, so "  Ann\t" becomes
        // "Ann".
        val trimmedProfileName = binding.profileName.text.toString().trim { trim -> trim <= ' ' }
        val maxLength = resources.getInteger(R.integer.profile_name_max_length)
        // A name already used by another profile is rejected; keeping the profile's current name is allowed
        val isProfileNameInvalid = if (profile != null) {
            !profile?.user_nick_name.equals(trimmedProfileName, true) && !isNameAvailable(trimmedProfileName)
        } else {
            !isNameAvailable(trimmedProfileName)
        }
        // Empty names and names longer than the profile_name_max_length resource are rejected as
        // well; the dialog returns focus to the name field and nothing is sent.
        if (isProfileNameInvalid || StringUtils.isEmpty(trimmedProfileName) || trimmedProfileName.length > maxLength) {
            val builder = SimpleAlertDialog.SimpleAlertBuilder()
            builder.messageId = R.string.profile_name_invalid_message
            builder.hasTitle = true
            builder.buttonListener = BaseAlertDialog.ButtonClickListener { binding.profileName.requestFocus() }
            builder.showIn(activity)
            return
        }
        when (profile) {
            null -> {
                val data = AddProfilePostData()
                // A fresh random id is generated on each create attempt.
                val partnerProfileId = UUID.randomUUID().toString()
                data.partner_profile_id = partnerProfileId
                data.user_nick_name = binding.profileName.text.toString().trim { trim -> trim <= ' ' }
                // Falls back from the selected content's key to the default key, and to null when
                // no default exists.
                data.avatar_url = if (ProfileAvatarManager.toAvatarKey(selectedContent).isNotEmpty()) {
                    ProfileAvatarManager.toAvatarKey(selectedContent)
                } else {
                    val avatarKey = getDefaultAvatarUrl()
                    if (avatarKey.isNotEmpty()) avatarKey else null
                }
                if (uiFragmentInterface != null) {
                    // Disposes any earlier pending request so that only the newest request's
                    // observer stays subscribed.
                    if (addProfileDisposable != null) {
                        addProfileDisposable?.dispose()
                    }
                    (tvController as TvControllerFragment).blockInputWhileLoading()
                    addProfileDisposable =
                        (AppManager.appDependencies as ConnectComponentImpl).profileManager
                            .addProfile(data)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeWith(AddProfileObserver(this))
                }
            }
            else -> {
                profile?.user_nick_name = binding.profileName.text.toString().trim { trim -> trim <= ' ' }
                // The existing avatar is replaced only when content with a non-empty key was
                // selected.
                if (ProfileAvatarManager.toAvatarKey(selectedContent).isNotEmpty()) {
                    profile?.avatar_url = ProfileAvatarManager.toAvatarKey(selectedContent)
                }
                // An empty avatar key is sent as null rather than as an empty string.
                if (uiFragmentInterface != null && profile != null && profile?.avatar_url?.isEmpty() == true) {
                    profile?.avatar_url = null
                }
                if (uiFragmentInterface != null) {
                    if (updateProfileDisposable != null) {
                        updateProfileDisposable?.dispose()
                    }
                    (tvController as TvControllerFragment).blockInputWhileLoading()
                    updateProfileDisposable = (AppManager.appDependencies as ConnectComponentImpl).profileManager
                        .updateProfile(profile!!)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(UpdateProfileObserver(this))
                }
            }
        }
    }
}
