package com.symerex.client.rest.data;

import java.util.List;

/**
 * A network (channel brand) with its logo images.
 */
public class NetworkData {
    public String network;
    public String name;
    public List<ImageData> images;
}
