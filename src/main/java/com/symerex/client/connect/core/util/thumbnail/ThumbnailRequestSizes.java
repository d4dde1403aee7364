package com.symerex.client.connect.core.util.thumbnail;

import com.symerex.client.connect.core.util.FrescoImage;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The client config "thumbnail_request_sizes": the sizes the server renders, per image aspect
 * name (for example "poster").
 */
public class ThumbnailRequestSizes extends HashMap<String, List<Size>> {

    /** The sizes listed for the aspect, or null when the config has none. */
    public Sizes getThumbnailSizes(FrescoImage.ImageAspect aspect) {
        List<Size> list = aspect == null ? null : get(aspect.name().toLowerCase(Locale.US));
        return list == null ? null : new Sizes(list);
    }

    public static final class Sizes {
        private final List<Size> list;

        public Sizes(List<Size> list) {
            this.list = list;
        }

        /** The narrowest size at least [width] wide, else the widest one; null for an empty list. */
        public Size matchWidth(float width) {
            Size match = null;
            Size widest = null;
            for (Size size : list) {
                if (size.width >= width && (match == null || size.width < match.width)) {
                    match = size;
                }
                if (widest == null || size.width > widest.width) {
                    widest = size;
                }
            }
            return match != null ? match : widest;
        }
    }
}
