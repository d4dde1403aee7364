package com.symerex.client.rest.data;

import java.util.List;

/**
 * An image of an asset: its id, the formats it is served in and its aspect name.
 */
public class ImageData {
    public String id;
    public String name;
    public List<String> formats;

    public ImageData() {
    }

    public ImageData(String id, List<String> formats, String name) {
        this.id = id;
        this.formats = formats;
        this.name = name;
    }
}
