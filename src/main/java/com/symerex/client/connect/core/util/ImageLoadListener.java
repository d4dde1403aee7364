package com.symerex.client.connect.core.util;

import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;

/**
 * Image request listener that shows a text placeholder, such as the title, until the image is
 * there, and again when the image fails to load.
 */
public class ImageLoadListener extends BaseControllerListener<Object> {

    private final TextView placeholder;
    private final boolean keepPlaceholder;

    public ImageLoadListener() {
        this(null, false);
    }

    /**
     * @param keepPlaceholder true keeps the placeholder visible after the image has loaded
     */
    public ImageLoadListener(TextView placeholder, boolean keepPlaceholder) {
        this.placeholder = placeholder;
        this.keepPlaceholder = keepPlaceholder;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        if (placeholder != null) placeholder.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        if (placeholder != null && !keepPlaceholder) placeholder.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        if (placeholder != null) placeholder.setVisibility(View.VISIBLE);
    }
}
