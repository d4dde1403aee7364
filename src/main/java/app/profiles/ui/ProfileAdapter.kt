/*
 * A Leanback Presenter that inflates one focusable cell per item and binds a Profile to it. It
 * loads the avatar through ProfileAvatarManager and sets the nickname. The tick shows only when
 * highlighting is on and the profile's ID equals the profile manager's active ID. That ID is read
 * at bind time, so a cell reflects a profile switch only after it is bound again. Unbinding
 * releases nothing.
 */
package app.profiles.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import app.connect.component.ConnectComponentImpl
import com.facebook.drawee.view.SimpleDraweeView
import com.fortcollins.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.profile.ProfileAvatarManager
import com.symerex.client.rest.data.Profile

/**
 * Card of one profile in the TV profile row: avatar and nickname; with [highlightActiveProfile]
 * the active profile gets the tick.
 */
class ProfileAdapter(
    val showAddProfile: Boolean,
    val profileCount: Int,
    val highlightActiveProfile: Boolean,
    val activeSwitchLocked: Boolean
) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.profile_list_cell, parent, false)
        // Setting this in code lets the cell take D-pad focus whatever the layout declares.
        view.isFocusable = true
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        // The cast throws ClassCastException if the row holds any item that is not a Profile.
        val profile = item as Profile
        val view = viewHolder.view
        ProfileAvatarManager.loadAvatar(profile, view.findViewById<SimpleDraweeView>(R.id.profile_list_avatar), true, null)
        view.findViewById<TextView>(R.id.profile_name_cell)?.text = profile.user_nick_name
        val active = profile.profile_id == (AppManager.appDependencies as ConnectComponentImpl).getProfileManager().activeProfileId
        // INVISIBLE rather than GONE keeps the tick's layout space in every cell, shown or not.
        view.findViewById<ImageView>(R.id.active_profile_tick)?.visibility =
            if (highlightActiveProfile && active) View.VISIBLE else View.INVISIBLE
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
