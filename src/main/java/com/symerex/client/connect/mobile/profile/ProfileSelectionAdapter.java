/*
 * Lists profiles in a RecyclerView, one row per entry of the supplied list, with each profile's
 * avatar and nickname. Each bind also sets an accessibility description from a network-config
 * string with the nickname filled in, and attaches an EpgClickListener that carries the adapter
 * and that row's profile. The constructor stores the list by reference, so a caller that changes
 * it must notify the adapter itself.
 */
package com.symerex.client.connect.mobile.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.connect.component.ConnectComponentImpl;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.EpgClickListener;
import com.symerex.client.connect.core.profile.ProfileAvatarManager;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.rest.data.Profile;

import java.util.List;

/**
 * RecyclerView adapter for profile selection.
 */
public final class ProfileSelectionAdapter extends RecyclerView.Adapter<ProfileSelectionAdapter.ProfileViewHolder> {
    /**
     * Receives the id of the profile to switch to. onBindViewHolder passes the adapter to each
     * row's click handler rather than this listener directly.
     */
    public final ProfileSelectionListener listener;
    public final List<Profile> profiles;

    public ProfileSelectionAdapter(List<Profile> profiles, ProfileSelectionListener listener) {
        this.profiles = profiles;
        this.listener = listener;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.profile_selection_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        // RecyclerView supplies positions from 0 to getItemCount() - 1, which is the list size, so
        // get never runs past the end.
        Profile profile = profiles.get(position);
        ProfileAvatarManager.loadAvatar(profile, holder.avatarView, true, null);
        holder.nameView.setText(profile.user_nick_name);
        // The template's {PROFILE_NAME} token is replaced with the nickname; for a profile named
        // "Sam" the token becomes "Sam". The result goes on the selection parent rather than on
        // the whole row.
        String s = ((ConnectComponentImpl) AppManager.appDependencies).getNetworkConfig()
                .getStringWithReplacements(R.string.accessibility_profile, ImmutableMap.ofOne("{PROFILE_NAME}", profile.user_nick_name));
        holder.selectionParent.setContentDescription(s);

        // A new listener is built on every bind so that a recycled row acts on the profile it now
        // shows, not the one it held before.
        EpgClickListener clickListener = new EpgClickListener(3, ProfileSelectionAdapter.this, profile);
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public interface ProfileSelectionListener {
        void switchProfile(String profileId);
    }

    /**
     * Looks up the avatar, name and selection-parent views once per inflated row, so binding does
     * not repeat findViewById.
     */
    public final class ProfileViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView avatarView;
        public final TextView nameView;
        public final LinearLayout selectionParent;

        public ProfileViewHolder(View view) {
            super(view);
            avatarView = (SimpleDraweeView) view.findViewById(R.id.profile_avatar_view);
            nameView = (TextView) view.findViewById(R.id.profile_name_textview);
            selectionParent = (LinearLayout) view.findViewById(R.id.profile_selection_parent);
        }
    }
}
