package com.symerex.client.connect.core.util;

import com.facebook.drawee.controller.ControllerListener;

/**
 * Base listener that ignores intermediate, failure and release events; subclasses cannot override
 * them.
 */
public abstract class BaseControllerListener2 implements ControllerListener {
    @Override
    public final void onIntermediateImageSet(String id, Object imageInfo) {
    }

    @Override
    public final void onIntermediateImageFailed(String id, Throwable throwable) {
    }

    @Override
    public final void onFailure(String id, Throwable throwable) {
    }

    @Override
    public final void onRelease(String id) {
    }
}
