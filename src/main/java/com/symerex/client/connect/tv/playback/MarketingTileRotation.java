package com.symerex.client.connect.tv.playback;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;

import java.util.List;

import rx.functions.Action1;

/**
 * Rotates the loading tiles on the marketing display page.
 */
public final class MarketingTileRotation implements Action1<Object> {
    /** Rotation config constants and functions. */
    public final SplashTileLoader config;

    /** Image contents to rotate through. */
    public final List<ContentData> contents;

    /** View where images get rotated in. */
    public final SimpleDraweeView imageView;

    /**
     * Binds the rotation to the needed marketing content and views.
     *
     * @param imageView where to put the image
     * @param config    tiling config functions and constants
     * @param contents  images by content data
     */
    public MarketingTileRotation(SimpleDraweeView imageView, SplashTileLoader config, List<ContentData> contents) {
        this.config = config;
        this.contents = contents;
        this.imageView = imageView;
    }

    /** Callback method for rotation/refresh timer. */
    @Override
    public void call(Object span) {
        // The timer tick picks the tile round-robin, e.g. tick 7 with 3 contents shows index 1; an
        // empty list throws on the modulo.
        int spanId = ((Long) span).intValue();
        int position = spanId % contents.size();
        ContentData content = contents.get(position);

        FrescoImage.Builder request = new FrescoImage.Builder(imageView);
        request.setFromContent(content);
        request.width = config.tileWidth;
        request.height = config.tileHeight;
        request.aspect = FrescoImage.ImageAspect.WALLPAPER;

        request.listener = new MarketingTileImageListener(this);
        request.apply();

        // With one item there is nothing to rotate, so the timer is stopped after the first load.
        if (contents.size() == 1) {
            config.tileStatusListener.unsubscribe();
        }
    }
}
