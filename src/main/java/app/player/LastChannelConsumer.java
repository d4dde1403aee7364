/*
 * Handles two LivePlayer callbacks, chosen by variant. Variant 0 runs when the three-second timer
 * started in handlePlaying fires. It marks the channel as stored, writes it into the active local
 * profile as the last channel, shifts the old last channel into previous_channel_id, and then
 * clears the timer reference. Any other variant receives a failed program lookup from
 * logPlaybackEnded and, unless the player is released, runs a DispatchRunnable on the computation
 * scheduler.
 */
package app.player;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.DispatchRunnable;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.profile.LocalProfileData;
import com.symerex.client.connect.core.profile.LocalProfileDataManager;
import com.symerex.client.util.StringUtils;

import app.connect.component.ConnectComponentImpl;

import io.reactivex.rxjava3.functions.Consumer;

public final class LastChannelConsumer implements Consumer {
    public final int variant;
    public final LivePlayer player;

    public LastChannelConsumer(LivePlayer livePlayer, int i) {
        this.variant = i;
        this.player = livePlayer;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.variant;
        LivePlayer livePlayer = this.player;
        switch (i) {
            case 0:
                Long l = (Long) obj;
                EpgChannel epgChannel = livePlayer.program;
                if (epgChannel != null) {
                    // This is set before the profile lookup, so handlePlaying will not start the
                    // timer again for this channel even when no profile is active or found.
                    livePlayer.lastStoredChannel = epgChannel;
                    String activeProfileId = ((ConnectComponentImpl) AppManager.appDependencies)
                            .getProfileManager().getActiveProfileId();
                    if (!StringUtils.isEmpty(activeProfileId)) {
                        LocalProfileDataManager localProfileDataManager =
                                new LocalProfileDataManager(
                                        ((ConnectComponentImpl) AppManager.appDependencies).getUserPreferences());
                        LocalProfileData findProfile = localProfileDataManager.findProfile(activeProfileId);
                        if (findProfile != null) {
                            // The old last channel moves to previous only when it is non-empty,
                            // differs from the new channel and differs from the current previous.
                            // With last A, previous B and new C, the result is previous A and last
                            // C. Selecting A again leaves previous at B.
                            if (StringUtils.isNotEmpty(findProfile.last_channel_id)) {
                                if (!findProfile.last_channel_id.equals(
                                        epgChannel.channelId)) {
                                    if (!findProfile.last_channel_id.equals(
                                            findProfile.previous_channel_id)) {
                                        findProfile.previous_channel_id =
                                                findProfile.last_channel_id;
                                    }
                                }
                            }
                            findProfile.last_channel_id = epgChannel.channelId;
                            findProfile.addLastWatchedChannelId(epgChannel.channelId);
                            // The profile is updated in the manager and then saved. The debug line
                            // below is logged whenever a profile id is active, even if no profile
                            // was found.
                            localProfileDataManager.updateProfile(findProfile);
                            localProfileDataManager.saveProfiles();
                        }
                        EventHub.getInstance().debug("e",
                                "Stored last viewed (Channel {} - {}) to account id : {}",
                                epgChannel.channelNumber,
                                epgChannel.name,
                                ((ConnectComponentImpl) AppManager.appDependencies)
                                        .getProfileManager().getActiveProfileAccountId());
                    }
                }
                // Cleared once the timer has fired, so handlePlaying and stopPlayback2 find no
                // pending timer.
                livePlayer.timeoutObserver = null;
                return;
            default:
                Throwable th = (Throwable) obj;
                // A released player gets no follow-up after a failed lookup.
                if (!livePlayer.released) {
                    new io.reactivex.rxjava3.internal.operators.completable.CompletableFromAction(
                            new DispatchRunnable(livePlayer, 2))
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                            .subscribe();
                    return;
                }
                return;
        }
    }
}
