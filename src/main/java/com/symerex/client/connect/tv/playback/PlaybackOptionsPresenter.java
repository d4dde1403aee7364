/*
 * Play-options tile presenter whose behaviour is switched by showTitleOnly. In title-only mode it
 * reports catch-up as enabled and hides the progress bar; on click it checks eligibility, then
 * launches through the login check. Otherwise it uses the base progress binding and plays the
 * clicked content directly. Every tile gets accessibility descriptions built from its metadata,
 * and clicking a subscribed item whose content has ended shows an alert instead of launching
 * playback.
 */
package com.symerex.client.connect.tv.playback;

import android.view.View;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.ui.ToastHelper;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.util.StringUtils;

import ui.alert.CancelClickListener;
import app.errors.ErrorCodeBuilder;
import app.dialog.AlertBuilder;
import app.dialog.SimpleAlertDialog;
import com.symerex.client.connect.core.media.PlaybackEligibility;
import app.zaldafen.PlaybackLauncher;
import app.zaldafen.PlaybackRequest;
import app.ui.content.OptionsItemMetadata;
import app.ui.content.PlayOptionsPresenter;
import app.ui.content.PlayerViews;
import app.mainmenu.ActivityHost;

/**
 * Play options presenter differing from the default one in a few points.
 */
public final class PlaybackOptionsPresenter extends PlayOptionsPresenter {
    public final PlaybackCallbacks presenterOwner;
    public final ActivityHost owner;
    public final boolean showTitleOnly;

    /**
     * Define the differences between the base class and this one.
     *
     * @param owner         the source of content and controls
     * @param presenterOwner the bridge to the components being controlled
     * @param showTitleOnly the decision point for the programming variation
     */
    @SuppressWarnings("WeakerAccess")
    public PlaybackOptionsPresenter(ActivityHost owner, PlaybackCallbacks presenterOwner, boolean showTitleOnly) {
        this.owner = owner;
        this.presenterOwner = presenterOwner;
        this.showTitleOnly = showTitleOnly;
    }

    @Override
    public boolean isCatchupEnabled() {
        return showTitleOnly;
    }

    @Override
    public void bindProgress(PlayerViews viewHolder, ContentData contentData) {
        // GONE removes the progress bar from layout rather than just hiding it, and the base
        // progress binding is skipped entirely.
        if (showTitleOnly) {
            viewHolder.getProgressBar().setVisibility(View.GONE);
        } else {
            super.bindProgress(viewHolder, contentData);
        }
    }

    @Override
    public void bindMetadata(PlayerViews holder, OptionsItemMetadata metadata) {
        View subtitle = holder.getSubtitleView();

        // Contained display accessibility text.
        CharSequence details = StringUtils.join(
            metadata.titleText,         ":",
            metadata.secondaryText,     ":",
            metadata.qualityText,       ":",
            metadata.rating,            ":",
            stringResolver.getResolvedString(R.string.accessibility_on),
            metadata.channelName,               ":",
            metadata.discontinuityText
        );

        // The description set here joins title, secondary text, quality, rating, the
        // accessibility-on string, channel name and discontinuity text, with ':' tokens between
        // most parts. The gaps depend on how StringUtils.join handles null or empty parts.
        subtitle.setContentDescription(details);

        // Purchased with getShowUnsubscribedContent() true gives the subscribed string. Purchased
        // with it false gives an empty string. Not purchased always gives the
        // subscription-required string.
        String subscriptionText;
        if (metadata.isPurchased) {
            if (ClientUtils.getShowUnsubscribedContent()) {
                subscriptionText = stringResolver.getResolvedString(R.string.subscribed_text);
            } else {
                subscriptionText = "";
            }
        } else {
            subscriptionText = stringResolver.getResolvedString(R.string.subscription_required_text);
        }

        // Tile description.
        CharSequence title = StringUtils.join(
            subscriptionText,                   stringResolver.getResolvedString(R.string.play_button_title),
            holder.getSubtitleView().getContentDescription(),
            metadata.isOOHPlayable ? "" : stringResolver.getResolvedString(R.string.playback_overlay_home)
        );

        // The title description reads the subtitle's description back from the view, so the
        // setContentDescription call above must come first. The home-only notice is appended only
        // when the item is not playable out of home.
        holder.title().setContentDescription(title);
    }

    @Override
    public void onItemClick(ContentData contentData, boolean subscribed) {

        // A subscribed item whose content has ended shows a not-airing alert with code MED subcode
        // 29 and is not launched. Unsubscribed ended items fall through to the branches below.
        if (subscribed && contentData.hasEnded()) {
            AlertBuilder alert = new SimpleAlertDialog.SimpleAlertBuilder();
            alert.titleId = R.string.program_not_airing_alert_tile;
            ErrorCodeBuilder alertInfo = new ErrorCodeBuilder("MED");
            alertInfo.subcode = 29;
            alert.setCode(alertInfo.describe());
            alert.positiveButtonTextId = R.string.playback_options_alert_ok_btn;
            alert.hasTitle = true;
            alert.buttonListener = new CancelClickListener(null);
            alert.showWithoutActivity();
        } else if (showTitleOnly) {
            // In title-only mode playback is gated by PlaybackEligibility; an ineligible item only
            // shows an asset-not-available toast.
            if (PlaybackEligibility.canPlay(contentData)) {
                PlaybackRequest request = new PlaybackRequest(contentData);
                // skipChecks is set on the request after the eligibility test above, and the
                // launch still goes through checkLoginAndPlay.
                request.skipChecks = true;

                PlaybackLauncher.checkLoginAndPlay(presenterOwner, owner, request);
            } else {
                // The cast requires the ActivityHost passed to the constructor to also be a
                // FragmentNavigator; otherwise this throws ClassCastException.
                ToastHelper.showToast(((FragmentNavigator) owner).getActivity(),
                        stringResolver.getResolvedString(R.string.asset_not_available));
            }
        } else {
            // The default variant plays directly with the trailing flag set to true, without the
            // eligibility check used in title-only mode.
            PlaybackLauncher.playContent(contentData, owner, presenterOwner, true);
        }

    }
}
