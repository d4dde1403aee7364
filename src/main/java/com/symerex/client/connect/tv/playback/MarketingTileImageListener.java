package com.symerex.client.connect.tv.playback;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.log.EventHub;

/**
 * Listens to Marketing tile image fetch status. Handles fade in and fade out animations of a marketing tile.
 */
public final class MarketingTileImageListener extends BaseControllerListener {
    public final MarketingTileRotation owner;

    /**
     * Binds the image listener to the supplied rotation context.
     *
     * @param owner source of the image display
     */
    public MarketingTileImageListener(MarketingTileRotation owner) {
        this.owner = owner;
    }

    /**
     * Fades the tile out as soon as a new image request is submitted; the fade-in follows on load
     * or failure.
     */
    @Override
    public void onSubmit(String id, Object callerContext) {
        owner.imageView.startAnimation(owner.config.fadeOutAnimation);
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        EventHub.getInstance().info("m", "Marketing tile is loaded successfully");
        owner.imageView.startAnimation(owner.config.fadeInAnimation);
    }

    /**
     * On failure the default marketing image is shown and faded in, so the tile never stays faded
     * out.
     */
    @Override
    public void onFailure(String id, Throwable throwable) {
        EventHub.getInstance().error("m", "Failed to load marketing tile image id:" + id
                + " with exception : " + throwable.getMessage() + " Fallback to default marketing image.");
        owner.imageView.setImageResource(R.drawable.default_marketing_image);
        owner.imageView.startAnimation(owner.config.fadeInAnimation);
    }
}
