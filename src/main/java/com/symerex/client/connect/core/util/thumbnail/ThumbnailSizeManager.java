/*
 * Holds two shared maps, one from a string key to an image aspect and one from a string key to a
 * Size, which callers read and replace through plain getters and setters.
 */
package com.symerex.client.connect.core.util.thumbnail;

import com.symerex.client.connect.core.ServiceAccessor;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import java.util.HashMap;

/** Caches, per requested dimensions, the image aspect and thumbnail size FrescoImage picked. */
public final class ThumbnailSizeManager {
    public static final ThumbnailSizeManager INSTANCE = new ThumbnailSizeManager();

    /**
     * Both maps start null and stay null until a setter runs; nothing in this class creates them.
     */
    private HashMap<String, FrescoImage.ImageAspect> aspectCache;
    private HashMap<String, Size> sizeCache;

    public HashMap<String, FrescoImage.ImageAspect> getAspectCache() {
        return aspectCache;
    }

    public void setAspectCache(HashMap<String, FrescoImage.ImageAspect> aspectCache) {
        this.aspectCache = aspectCache;
    }

    public HashMap<String, Size> getSizeCache() {
        return sizeCache;
    }

    public void setSizeCache(HashMap<String, Size> sizeCache) {
        this.sizeCache = sizeCache;
    }

    /** The client config the thumbnail sizes are read from. */
    public ClientConfig getDependencies() {
        // Fetched on each call and not stored, so it follows whatever ServiceAccessor currently
        // returns.
        return ServiceAccessor.getClientConfig();
    }
}
