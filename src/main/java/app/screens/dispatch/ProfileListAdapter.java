/*
 * Feeds a list of profiles to an Android list view, one cell per profile with its avatar, its
 * nickname and a tick on the active profile. Cells are recycled through a holder stored in the
 * view tag. Each bind reads the active profile id fresh, so notifyDataSetChanged after a profile
 * switch moves the tick.
 */
package app.screens.dispatch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.connect.component.ConnectComponentImpl;
import app.localization.LocalizedStrings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.profile.ProfileAvatarManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;

import java.util.List;

public final class ProfileListAdapter extends BaseAdapter {
    public final List<Profile> mProfiles;
    public final LayoutInflater mInflater;
    public final LocalizedStrings stringProvider;

    public ProfileListAdapter(List<Profile> profiles, Context context) {
        // The localized string source is fetched from the app dependencies once and reused for
        // every cell.
        this.stringProvider = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig();
        this.mProfiles = profiles;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return this.mProfiles.size();
    }

    @Override
    public final Object getItem(int i) {
        return this.mProfiles.get(i);
    }

    @Override
    public final long getItemId(int i) {
        // The id is just the position, so ids shift when the list changes.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        ProfileViewHolder profileViewHolder;
        // A new cell is inflated and its three views are looked up once. A recycled cell takes its
        // holder back from the tag, so it must have been made by this adapter.
        if (view == null) {
            profileViewHolder = new ProfileViewHolder();
            view = this.mInflater.inflate(R.layout.profile_list_cell, null);
            profileViewHolder.avatar = (SimpleDraweeView) view.findViewById(R.id.profile_list_avatar);
            profileViewHolder.nameView = (TextView) view.findViewById(R.id.profile_name_cell);
            profileViewHolder.tickView = (ImageView) view.findViewById(R.id.active_profile_tick);
            view.setTag(profileViewHolder);
        } else {
            profileViewHolder = (ProfileViewHolder) view.getTag();
        }
        Profile profile = this.mProfiles.get(i);
        // Each bind reloads the avatar, because a recycled cell may still show another profile's
        // image.
        ProfileAvatarManager.loadAvatar(profile, profileViewHolder.avatar, true, null);
        profileViewHolder.nameView.setText(profile.user_nick_name);
        // profile_id must be non-null. The active profile gets a visible tick and the
        // selected-profile accessibility text, with {PROFILE_NAME} replaced by the nickname.
        if (profile.profile_id.equals(((ConnectComponentImpl) AppManager.appDependencies).getProfileManager().getActiveProfileId())) {
            profileViewHolder.tickView.setVisibility(View.VISIBLE);
            profileViewHolder.nameView.setContentDescription(this.stringProvider.getStringWithReplacements(R.string.accessibility_selected_profile, ImmutableMap.ofOne("{PROFILE_NAME}", profile.user_nick_name)));
        } else {
            // INVISIBLE rather than GONE keeps the tick's space, so names stay aligned across
            // cells.
            profileViewHolder.tickView.setVisibility(View.INVISIBLE);
            profileViewHolder.nameView.setContentDescription(this.stringProvider.getStringWithReplacements(R.string.accessibility_profile, ImmutableMap.ofOne("{PROFILE_NAME}", profile.user_nick_name)));
        }
        return view;
    }

    public static final class ProfileViewHolder {
        public SimpleDraweeView avatar;
        public TextView nameView;
        public ImageView tickView;
    }
}
