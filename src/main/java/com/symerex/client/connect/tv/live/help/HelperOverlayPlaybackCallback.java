/*
 * Shows a one-time quick channel change info overlay when live content starts playing. Each
 * playback state change is checked in turn: the state must be playing, the host must have a
 * session whose media type is LIVE, no fragment tagged "HelperOverlayFragment" may exist, the
 * session data flag "quickChannelChangeInfoShown" must be stored and false, and no toast may be on
 * screen. Only then is a QuickChannelInfoFragment committed into the helper overlay frame. This
 * callback never changes the flag itself, so the overlay can appear again on a later playing state
 * once the one shown earlier is gone.
 */
package com.symerex.client.connect.tv.live.help;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.lifecycle.SessionManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.ui.ToastHelper;

import platform.AppConfig;
import playback3.PlaybackSessionModel;
import mediaplayer.MediaPlayerApi;
import app.ui.rows.ContentTypeMapper;

/**
 * Media controller callback that holds the player host for session lookups and the fragment
 * manager that owns the overlay frame.
 */
public final class HelperOverlayPlaybackCallback extends MediaControllerCompat.Callback {
   public final FragmentManager fragmentManager;
   public final MediaPlayerApi host;

   public HelperOverlayPlaybackCallback(MediaPlayerApi host, FragmentManager fragmentManager) {
      this.host = host;
      this.fragmentManager = fragmentManager;
   }

   @Override
   public final void onPlaybackStateChanged(PlaybackStateCompat state) {
      if (state != null) {
         // 3 is the playing state
         if (state.getState() == 3) {
            PlaybackSessionModel session = this.host.getSession();
            if (session != null) {
               if (session.mediaType == MediaConstants.MEDIA_TYPE.LIVE) {
                  int defaultIndex = AppConfig.DEFAULT_INDEX;
                  FragmentManager manager = this.fragmentManager;
                  // Looking up the tag stops repeated playing callbacks from stacking a second
                  // overlay while one is already attached.
                  if (manager.findFragmentByTag("HelperOverlayFragment") == null) {
                     Object infoShown = SessionManager.getInstance().sessionData.get("quickChannelChangeInfoShown");
                     // A missing key counts the same as "already shown": the overlay appears only
                     // when the flag was stored explicitly as false. The stored value must be a
                     // Boolean, or the cast below throws.
                     if (infoShown != null) {
                        if (!(Boolean) infoShown) {
                           Toast toast = ToastHelper.currentToast;
                           View toastView;
                           boolean toastShown;
                           // With no current toast, or a toast without a view, nothing counts as
                           // shown. A visible toast suppresses the overlay so the two do not
                           // overlap.
                           if (toast != null && (toastView = toast.getView()) != null) {
                              toastShown = toastView.isShown();
                           } else {
                              toastShown = false;
                           }

                           if (!toastShown) {
                              int mapperIndex = ContentTypeMapper.ROW_TYPE_DEFAULT;
                              QuickChannelInfoFragment overlay = new QuickChannelInfoFragment();
                              FragmentTransaction transaction = manager.beginTransaction();

                              try {
                                 // This removes whatever fragment sits in the overlay frame by id,
                                 // not by tag, before the new overlay is added.
                                 if (manager.findFragmentByTag("HelperOverlayFragment") != null) {
                                    FragmentTransaction removal = manager.beginTransaction();
                                    removal.remove(manager.findFragmentById(R.id.ui_helper_overlay_frame));
                                    removal.commitNow();
                                 }

                                 transaction.add(R.id.ui_helper_overlay_frame, overlay, "HelperOverlayFragment");
                                 // commitNow runs the add at once, so a later state change already
                                 // finds the tag. It throws IllegalStateException once the
                                 // manager's state is saved, which the catch below absorbs.
                                 transaction.commitNow();
                                 EventHub.getInstance().debug("d", "Added HelperOverlayFragment {}.", overlay.getFragmentName());
                              } catch (IllegalStateException exception) {
                                 // On failure the overlay is only logged and skipped; the next
                                 // playing state tries again.
                                 EventHub.getInstance().error("d", "Failed to add HelperOverlayFragment with exception {}", exception.getMessage());
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

   }
}
