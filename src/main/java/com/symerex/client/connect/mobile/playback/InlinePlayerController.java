/*
 * Positions and animates the inline player and its controls inside an activity, and restores the
 * overlay and the main layout padding when inline mode ends. The constructor reads the status and
 * navigation bar heights from platform dimen resources once. positionInlinePlayer sizes the
 * container and, after the next layout, slides it to a quarter of the screen height and sets
 * inline control layout. showInlinePlayer slides the container to y = 0 and fades in the list.
 * inlineContainer, fragment, playerContainer, overlayView and originalParent are public fields not
 * set here, so they must be assigned before the methods that read them.
 */
package com.symerex.client.connect.mobile.playback;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.recording.RecordingView;

import java.util.ArrayList;

public final class InlinePlayerController implements MobilePlaybackFragment.PlaybackHost {
    
    /**
     * Sized and moved on the y axis; it must be set before positionInlinePlayer or
     * showInlinePlayer runs.
     */
    public ViewGroup inlineContainer;
    public final RecordingView recordingSource;
    /**
     * Read without a null check in updateControlsLayout, so it must be set before that method or
     * either layout listener runs.
     */
    public MobilePlaybackFragment fragment;
    public FrameLayout playerContainer;
    public FrameLayout overlayView;
    /**
     * Parent that restoreOverlay moves the overlay view back into.
     */
    public ViewGroup originalParent;
    /**
     * Optional list: when null, showInlinePlayer skips the fade and onPlayerClosed skips clearing
     * scroll listeners.
     */
    public RecyclerView recyclerView;
    public final PlaybackHost host;

    //region mainLayout padding params
    public final View mainLayout;
    public final int statusBarHeight;
    public final int navigationBarHeight;
    public final Activity activity;
    //endregion

    public InlinePlayerController(Activity activity, PlaybackHost host, RecordingView recordingSource) {

        //region Get main layout padding params
        this.activity = activity;
        mainLayout = activity.findViewById(R.id.main_layout);

        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the platform has no such dimen, so each bar height falls
        // back to 0 pixels.
        int resourceId = resources.getIdentifier(STATUS_BAR_HEIGHT_KEY, DIMEN_KEY, ANDROID_KEY);
        statusBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;

        // Tablets use the landscape navigation bar height
        resources = activity.getResources();
        resourceId = resources.getIdentifier(AppManager.isTablet() ? NAVIGATION_BAR_HEIGHT_LANDSCAPE_KEY : NAVIGATION_BAR_HEIGHT_KEY, DIMEN_KEY, ANDROID_KEY);
        navigationBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
        //endregion

        this.host = host;
        this.recordingSource = recordingSource;
    }
    
    /**
     * Places the controls holder for the given mode. It does nothing unless the controls view, its
     * holder and the fragment's playback controller all exist.
     */
    public final void updateControlsLayout(boolean isInline) {
        MobilePlaybackControlsView controlsView =fragment.controlsView;
        if ( controlsView != null 
             && controlsView.getPlaybackControlsHolder() != null 
             && fragment.playbackController != null) {
            
            DisplayMetrics screen = new DisplayMetrics();
            fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(screen);
            
            RelativeLayout.LayoutParams params;
            
            if (isInline) {
                int actionAreaHeight = (int) fragment.getResources().getDimension(R.dimen.inline_player_height);
                // Example: a 1920 px display and a 600 px player give (1920 + 600) * 0.25 = 630 px
                // of top margin; the int cast truncates any fraction.
                int actionAreaPosY = (int) ((screen.heightPixels + actionAreaHeight) * ACTION_AREA_INIT_POS_Y);
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = actionAreaPosY;
            }
            else {   
                // Full mode fills the parent and centres the controls vertically; the holder is
                // cast to RelativeLayout to set gravity, so it must be one.
                params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ((RelativeLayout) controlsView.getPlaybackControlsHolder()).setGravity(Gravity.CENTER_VERTICAL);
            }
            
            controlsView.getPlaybackControlsHolder().setLayoutParams(params);
        }
    }
    
    public final void positionInlinePlayer() {
        DisplayMetrics screen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(screen);
        
        Resources res= activity.getResources();
        // getDimension returns pixels as a float, and the cast truncates.
        int height = (int) res.getDimension(R.dimen.inline_player_height);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        
        inlineContainer.setLayoutParams(params);
        
        final int screenHeight = screen.heightPixels;
        // The stop position is applied only after the next global layout, and the listener removes
        // itself so it runs once.
        ViewTreeObserver observer = inlineContainer.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                inlineContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                
                // Stops at a quarter of the screen height; for example, 1920 px gives 480 px.
                int stopPos = (int) (screenHeight * ANIMATE_STOP_POS_Y_COEFFICIENT);
                inlineContainer.animate().withLayer().y(stopPos).setDuration(INLINE_ANIMATION_MS);
                
                updateControlsLayout(true);
            }
        });
    }
    
    public final void showInlinePlayer() {
        
        //region Layout padding for mobile only
        if (AppManager.isMobile() && (mainLayout!= null)) {
            Resources resources = activity.getResources();
            int resourceId = resources.getIdentifier(STATUS_BAR_HEIGHT_KEY, DIMEN_KEY, ANDROID_KEY);

            // On mobile only, the main layout gets top padding equal to the status bar height,
            // looked up again here rather than read from the field.
            int statusBarHeight = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
            mainLayout.setPadding(0, statusBarHeight, 0, 0);
        }
        //endregion

        ObjectAnimator displayPlayer = ObjectAnimator.ofFloat(
                inlineContainer, 
                INLINE_TRANSLATION_PROPERTY, 
                INLINE_TRANSLATION_STOP_POINT);
        AnimatorSet set = new AnimatorSet();
        
        // With a list present the slide and the fade run together; otherwise only the slide runs.
        if (recyclerView != null) {
            ObjectAnimator opaque_recyclerView = createFadeInAnimator();
            set.playTogether(displayPlayer, opaque_recyclerView);
        } else {
            set.play(displayPlayer);
        }
        set.start();
    }
    
    public final ObjectAnimator createFadeInAnimator() {
        // Fades from 0 to 1 over 250 ms; ControlsRevealListener then sets the list to VISIBLE.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(recyclerView,
                                                              "alpha",
                                                              0,
                                                              1f);
        alphaAnimator.setDuration(INLINE_ANIMATION_MS);
        alphaAnimator.addListener(new ControlsRevealListener(this));
        return alphaAnimator;
    }

    /**
     * The user-closed end reason is recorded before the fragment is asked, so it is set even when
     * this returns false. The method returns true only when the fragment handles back, and only
     * then are the list's scroll listeners cleared.
     */
    public final boolean onPlayerClosed() {
        EventHub eventHubInstance = EventHub.getInstance();
        eventHubInstance.mediaStats.setEndReason(MediaStats.EndReason.USER, "player_closed");

        if (fragment != null && fragment.handleBackPressed()) {
            if (recyclerView != null) {
                recyclerView.clearOnScrollListeners();
            }
            return true;
        }
        return false;
    }

    
    /**
     * Takes the overlay out of the player container, hides that container and puts the overlay
     * back in its original parent. It then restores the padding from the bar heights captured in
     * the constructor.
     */
    public final void restoreOverlay() {
        playerContainer.removeView(overlayView);
        playerContainer.setVisibility(View.GONE);
        // Skips re-adding when the overlay already sits in its original parent, since a view can
        // have only one parent.
        if (overlayView.getParent() != originalParent) {
            originalParent.addView(overlayView);
        }

        //region Layout padding
        int statusBarHeight = this.statusBarHeight;
        int navigationBarHeight = this.navigationBarHeight;

        // Unlike showInlinePlayer, this does not check mainLayout for null, so the activity must
        // contain main_layout.
        mainLayout.setPadding(0, statusBarHeight, 0, navigationBarHeight);
        //endregion

    }

    private static final float INLINE_TRANSLATION_STOP_POINT = 0f;
    private static final String INLINE_TRANSLATION_PROPERTY = "y";
    private static final String STATUS_BAR_HEIGHT_KEY = "status_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT_KEY = "navigation_bar_height";
    private static final String NAVIGATION_BAR_HEIGHT_LANDSCAPE_KEY = "navigation_bar_height_landscape";
    private static final String DIMEN_KEY = "dimen";
    private static final String ANDROID_KEY = "android";
    private static final int INLINE_ANIMATION_MS = 250;
    /**
     * Fraction of the screen height at which positionInlinePlayer stops the container.
     */
    private static final double ANIMATE_STOP_POS_Y_COEFFICIENT = 0.25;
    /**
     * Share of (display height + inline player height) used as the controls' top margin
     */
    private static final double ACTION_AREA_INIT_POS_Y = 0.25;
    /**
     * Declares no methods; the controller only stores the host it is given.
     */
    public interface PlaybackHost {

    }
}
