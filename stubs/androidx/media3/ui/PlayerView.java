// Stand-in for androidx.media3 (not served): a plain view for a player: a content frame with a surface, a shutter over it
// (shown until a player is playing), subtitles and an ad overlay. The stand-in player renders nothing onto the surface.
// Children take the app's ids exo_content_frame, exo_shutter, exo_subtitles and exo_ad_overlay when the app declares them.
package androidx.media3.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;

public class PlayerView extends FrameLayout implements AdViewProvider {
    private final View shutterView;
    private final FrameLayout adOverlayFrameLayout;
    private final Player.Listener componentListener = new Player.Listener() {
        // Hides the shutter once playing starts; media3 hides it when the first video frame
        // renders.
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying) {
                shutterView.setVisibility(GONE);
            }
        }
    };
    @Nullable private Player player;

    public PlayerView(Context context) {
        this(context, null);
    }

    public PlayerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the views in code and ignores attrs; media3 inflates a layout, applies the attrs and
     * adds controller, artwork and buffering views.
     */
    public PlayerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        AspectRatioFrameLayout contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setId(appId(context, "exo_content_frame"));
        contentFrame.addView(new SurfaceView(context), matchParent());
        shutterView = new View(context);
        shutterView.setId(appId(context, "exo_shutter"));
        shutterView.setBackgroundColor(Color.BLACK);
        contentFrame.addView(shutterView, matchParent());
        SubtitleView subtitleView = new SubtitleView(context);
        subtitleView.setId(appId(context, "exo_subtitles"));
        contentFrame.addView(subtitleView, matchParent());
        addView(contentFrame, matchParent());
        adOverlayFrameLayout = new FrameLayout(context);
        adOverlayFrameLayout.setId(appId(context, "exo_ad_overlay"));
        addView(adOverlayFrameLayout, matchParent());
    }

    private static LayoutParams matchParent() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private static int appId(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }

    @Nullable
    public Player getPlayer() {
        return player;
    }

    /**
     * Unlike media3, this neither checks for the main thread nor sets or clears the player's video
     * surface.
     */
    public void setPlayer(@Nullable Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(componentListener);
        }
        this.player = player;
        shutterView.setVisibility(player != null && player.isPlaying() ? GONE : VISIBLE);
        if (player != null) {
            player.addListener(componentListener);
        }
    }

    @Override
    public ViewGroup getAdViewGroup() {
        return adOverlayFrameLayout;
    }
}
