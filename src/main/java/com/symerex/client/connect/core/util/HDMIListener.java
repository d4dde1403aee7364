/*
 * Tracks whether output is going to an external display, using three sources: vendor and platform
 * broadcasts that set hdmiPlugged or wfdConnected, and a media router live-video route whose
 * presentation display is watched by SecondaryDisplayListener. isConnected combines all three,
 * refreshing the route state first. Broadcast handlers and several route callbacks end in
 * notifyCallback, which calls the single registered Callback2. reset clears the flags and the
 * callback and unregisters the route callback, so a new SecondaryDisplayListener must be created
 * to watch routes again.
 */
package com.symerex.client.connect.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;

import com.symerex.client.connect.core.log.EventHub;

/**
 * Class to manage display receivers and HDMI detection
 */
public class HDMIListener extends BroadcastReceiver
{

	public static final int UNUSED_ZERO = 0;

    /**
     * Set by the HDMI-type broadcasts in onReceive; kept until another such broadcast or reset
     * changes it.
     */
    public boolean hdmiPlugged = false;
    /**
     * Set by the wireless-display broadcasts in onReceive.
     */
    public boolean wfdConnected = false;
    /**
     * Assigned from outside this class; reset unregisters its route callback and drops the
     * reference.
     */
    public SecondaryDisplayListener secondaryDisplayListener;
    /**
     * A single listener; a later assignment replaces the earlier one.
     */
    public Callback2 callback;
    public android.hardware.display.DisplayManager.DisplayListener displayStateListener;


    public interface Callback2
    {
        /**
         * Called when there was a change.
         */
        void onChanged();
    }

    /**
     * The route callback is removed from the router before its reference is cleared, since it
     * cannot be unregistered once the reference is gone.
     */
    public final void reset()
    {
        hdmiPlugged = false;
        wfdConnected = false;
        callback = null;
        if (secondaryDisplayListener != null)
        {
            EventHub.getInstance().debug("HDMIListener", "disposing SecondaryDisplayListener, removing callback {}", secondaryDisplayListener.routeCallback);
            secondaryDisplayListener.mediaRouter.removeCallback(secondaryDisplayListener.routeCallback);
            secondaryDisplayListener.routeCallback = null;
            secondaryDisplayListener = null;
        }
    }

    public final void notifyCallback()
    {
        if (callback != null)
        {
            callback.onChanged();
        }
    }

    public final boolean isConnected()
    {
        // presentationActive is recomputed from the current route's display, which must be
        // non-null and valid; without a route, the last stored value is kept.
        boolean display = false;
        if (secondaryDisplayListener != null)
        {
            if (secondaryDisplayListener.routeInfo != null)
            {
                Display presentationDisplay = secondaryDisplayListener.routeInfo.getPresentationDisplay();
                secondaryDisplayListener.presentationActive = (presentationDisplay != null && presentationDisplay.isValid());
            }
            display = secondaryDisplayListener.presentationActive;
        }
        // Any one source is enough; for example, a valid presentation display reports connected
        // even when both flags are false.
        return hdmiPlugged || wfdConnected || display;
    }


    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each action string is checked independently, and only the branch whose action matches
        // changes state; most matching branches notify even when the value did not change.
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if ("com.samsung.wfd.STATE_CHANGED".equals(action) && extras != null)
        {
            int state = extras.getInt("wfd_state");
            // State 3 or 5 sets the flag and 1 clears it; any other value leaves it as it was but
            // still notifies.
            if (state == 3 || state == 5)
            {
                wfdConnected = true;
            }
            else if (state == 1)
            {
                wfdConnected = false;
            }
            notifyCallback();
        }

        if ("com.lge.systemservice.core.wfdmanager.WFD_STATE_CHANGED".equals(action) && extras != null)
        {
            // Only state 5 counts as connected; every other value clears the flag.
            wfdConnected = (extras.getInt("wfd_state") == 5);
            notifyCallback();
        }
        if ("com.motorola.wirelessdisplay.service.WIRELESS_DISPLAY_MIRRORING_STATE_CHANGED".equals(action) && extras != null)
        {
            int state = extras.getInt("wireless_display_mirroring_state");
            // 2 sets the flag and 1 clears it; other values keep the previous flag.
            if (state == 2)
            {
                wfdConnected = true;
            }
            else if (state == 1)
            {
                wfdConnected = false;
            }
            notifyCallback();
        }
        if ("com.sonyericsson.intent.action.HDMI_EVENT".equals(action) && extras != null)
        {
            String hdmiState = extras.getString("com.sonyericsson.intent.extra.HDMI_STATE");
            // Only notifies and changes no flag, so listeners get the same isConnected result
            // unless another source has changed.
            if (hdmiState != null && hdmiState.contains("HDMI_IN_USE"))
            {
                notifyCallback();
            }
        }
        if ("com.motorola.intent.action.externaldisplaystate".equals(action) && extras != null)
        {
            hdmiPlugged = (1 == extras.getInt("hdmi"));
            notifyCallback();
        }
        if ("com.lge.bridge.HDMI_STATUS".equals(action) || "android.intent.action.HDMI_PLUG".equals(action))
        {
            // The platform action reads the int extra state, while the other action reads status
            // from the extras and defaults to 0 when there are none; only 1 counts as plugged.
            hdmiPlugged = 1 == (action.equals("android.intent.action.HDMI_PLUG") ? intent.getIntExtra("state", 0) : extras != null ? extras.getInt("status") : 0);
            notifyCallback();
        }
        if ("HDMI_CABLE_CONNECTED".equals(action))
        {
            hdmiPlugged = true;
            notifyCallback();
        }
        if ("HDMI_CABLE_DISCONNECTED".equals(action))
        {
            hdmiPlugged = false;
            notifyCallback();
        }
        if ("com.htc.MIRROR_DISPLAY_STATE_CHANGED".equals(action) && extras != null)
        {
            int state = extras.getInt("mirror_display_state");
            // Values 2 and 3 count as plugged.
            hdmiPlugged = (state == 2 || state == 3);
            notifyCallback();
        }
        String wifiDisplayAction = "android.intent.action.WIFI_DISPLAY";
        // On devices whose lowercased manufacturer is contained in "samsung", from API N on, the
        // vendor action replaces the platform one; other devices keep listening for the platform
        // action.
        if ("samsung".contains(Build.MANUFACTURER.toLowerCase()))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                wifiDisplayAction = "com.samsung.intent.action.WIFI_DISPLAY";
            }
        }
        if (wifiDisplayAction.equals(action))
        {
            // State 1 means connected; a missing extra defaults to 0, which clears the flag.
            wfdConnected = (intent.getIntExtra("state", 0) == 1);
            notifyCallback();
        }

        if ("com.sonymobile.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED".equals(action) && extras != null)
        {
            int state = extras.getInt("com.sonymobile.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE");
            // Values 4 and 5 count as connected.
            wfdConnected = (state == 4 || state == 5);
            notifyCallback();
        }

        if ("android.media.action.HDMI_AUDIO_PLUG".equals(action))
        {
            // Without extras, the flag is left unchanged and no callback fires; only a warning is
            // logged.
            if (extras != null)
            {
                int audioPlugState = extras.getInt(AudioManager.EXTRA_AUDIO_PLUG_STATE);
                EventHub.getInstance().debug("HDMIListener", "ACTION_HDMI_AUDIO_PLUG fired, EXTRA_AUDIO_PLUG_STATE == " + audioPlugState);
                hdmiPlugged = (audioPlugState == 1);
                notifyCallback();
            }
            else
            {
                EventHub.getInstance().warn("HDMIListener", "ACTION_HDMI_AUDIO_PLUG fired, no extra");
            }
        }
    }



    /**
     * An inner class, so its callbacks update routeInfo here and reach the enclosing listener's
     * notifyCallback and isConnected.
     */
    public final class SecondaryDisplayListener
    {
        /**
         * Registered with the router in the constructor; reset removes it and sets this field to
         * null.
         */
        public RouteCallback routeCallback;
        public final MediaRouter mediaRouter;
        /**
         * Cached result; isConnected recomputes it whenever routeInfo is set.
         */
        public boolean presentationActive = false;
        public MediaRouter.RouteInfo routeInfo;

        public SecondaryDisplayListener(Context context)
        {
            mediaRouter = (MediaRouter)context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
            // If the router service is unavailable, no route is read and no callback is
            // registered.
            if (mediaRouter != null)
            {
                routeInfo = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
                if (routeInfo != null)
                {
                    final Display presentationDisplay = routeInfo.getPresentationDisplay();
                    // Here any non-null display counts; isConnected additionally requires the
                    // display to be valid.
                    presentationActive = (presentationDisplay != null);
                }
                routeCallback = new RouteCallback();
                EventHub.getInstance().debug("HDMIListener", "Adding callback {}", routeCallback);
                mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);
            }
        }

        public final class RouteCallback extends MediaRouter.SimpleCallback
        {
            @Override
            public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route)
            {
                // Added and removed routes re-read the selected route without notifying.
                routeInfo = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            }

            @Override
            public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route)
            {
                routeInfo = route;
            }

            @Override
            public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo route)
            {
                routeInfo = route;
                notifyCallback();
            }

            @Override
            public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route)
            {
                routeInfo = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
            }

            @Override
            public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo route)
            {
                routeInfo = route;
                // Selection notifies only when some source reports connected; unselection and
                // presentation display changes always notify.
                if (isConnected())
                {
                    notifyCallback();
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, int type, MediaRouter.RouteInfo route)
            {
                routeInfo = route;
                notifyCallback();
            }
        }
    }


}
