/*
 * Shows one profile per Leanback row cell: the nickname, the avatar, and edit and remove buttons
 * whose clicks go to a ProfileActionListener. createRowViewHolder inflates the cell layout, looks
 * up each required child view in turn and wraps them in a binding held by CellViewHolder.
 * onBindRowViewHolder then fills that holder from a ProfileItem row. Accessibility labels come
 * from LocalizedStrings, which is fetched lazily on first bind.
 */
package com.symerex.client.connect.tv.settings.profiles

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import android.widget.Space
import app.connect.component.ConnectComponentImpl
import app.localization.LocalizedStrings
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.fortcollins.tv.platform.databinding.TvEditRemoveProfilesBinding
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.rest.data.Profile

class EditRemoveProfilesPresenter(val listener: ProfileActionListener) : RowPresenter() {
    interface ProfileActionListener {
        fun onEditProfile(profile: Profile)
        fun onRemoveProfile(profile: Profile)
    }

    /**
     * Reassigned on every createRowViewHolder call, so it holds the binding of the most recently
     * created holder; binding reads the holder's own binding instead.
     */
    lateinit var binding: TvEditRemoveProfilesBinding

    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val inflater = parent.context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with no parent, so the root gets no layout params from the XML; they are set
        // explicitly below.
        val view = inflater.inflate(R.layout.tv_edit_remove_profiles, null, false)

        // The id of the first child view that cannot be found goes into the error message
        var missingId = R.id.avatar
        // For example, if the avatar and edit button exist but the remove button does not,
        // missingId is profile_button_remove when the throw runs.
        val avatar = view.findViewById<View>(R.id.avatar) as SimpleDraweeView?
        if (avatar != null) {
            missingId = R.id.profile_button_edit
            val editButton = view.findViewById<View>(R.id.profile_button_edit) as AnimatedButton?
            if (editButton != null) {
                missingId = R.id.profile_button_remove
                val removeButton = view.findViewById<View>(R.id.profile_button_remove) as AnimatedButton?
                if (removeButton != null) {
                    missingId = R.id.profile_button_space
                    val space = view.findViewById<View>(R.id.profile_button_space) as Space?
                    if (space != null) {
                        missingId = R.id.profile_name
                        val profileName = view.findViewById<View>(R.id.profile_name) as AnimatedTextView?
                        if (profileName != null) {
                            binding = TvEditRemoveProfilesBinding(view as LinearLayout, avatar, editButton,
                                    removeButton, space, profileName)

                            // Every cell gets the fixed width from tv_profile_cell_width and fills
                            // the row's height.
                            val pixels = binding.root.resources.getDimension(R.dimen.tv_profile_cell_width).toInt()
                            binding.root.layoutParams = ViewGroup.LayoutParams(pixels, ViewGroup.LayoutParams.MATCH_PARENT)

                            return CellViewHolder(binding)
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    inner class CellViewHolder(val binding: TvEditRemoveProfilesBinding) : RowPresenter.ViewHolder(binding.root)

    class ProfileItem(val profile: Profile) : Row()

    /**
     * Resolved on the first bind rather than at construction; the cast throws ClassCastException
     * if appDependencies is another type.
     */
    private val clientDictionary: LocalizedStrings by lazy {
        val connectComponentImpl = AppManager.appDependencies as ConnectComponentImpl
        connectComponentImpl.networkConfig
    }

    init {
        // Without a header presenter, rows are drawn with no header.
        headerPresenter = null
    }

    /**
     * Binding writes to the views held by viewHolder.
     */
    override fun onBindRowViewHolder(viewHolder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(viewHolder, item)
        // The holder must come from createRowViewHolder and the item must be a ProfileItem, or
        // these casts throw.
        val binding = (viewHolder as CellViewHolder).binding
        val itemProfile = item as ProfileItem
        val profile = itemProfile.profile

        // Set profile name text
        (binding.profileName as AnimatedTextView).setText(profile.user_nick_name)
        ProfileAvatarManager.loadAvatar(profile, binding.avatar as SimpleDraweeView, false, null)

        (binding.profileButtonEdit as AnimatedButton).setContentDescription(clientDictionary.getStringWithReplacements(R.string.accessibility_edit_profile,
                ImmutableMap.ofOne("{PROFILE_NAME}", profile.user_nick_name) as Map<String, String>))
        (binding.profileButtonEdit as AnimatedButton).setOnClickListener { listener.onEditProfile(profile) }

        (binding.profileButtonRemove as AnimatedButton).setContentDescription(clientDictionary.getStringWithReplacements(R.string.accessibility_remove_profile,
                ImmutableMap.ofOne("{PROFILE_NAME}", profile.user_nick_name) as Map<String, String>))
        // parseBoolean is true only for "true" in any letter case; a null or any other value
        // counts as not admin, so the remove button is shown.
        if (java.lang.Boolean.parseBoolean(profile.is_admin_profile)) {
            (binding.profileButtonRemove as AnimatedButton).visibility = View.INVISIBLE
        } else {
            (binding.profileButtonRemove as AnimatedButton).visibility = View.VISIBLE
            (binding.profileButtonRemove as AnimatedButton).setOnClickListener {
                // The lambda captures this bind's profile, so a click reports the profile shown at
                // the time of binding.
                listener.onRemoveProfile(profile)
            }
        }
    }
}
