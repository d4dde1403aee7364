package com.symerex.client.connect.core.util.thumbnail;

/** One thumbnail size the server can render, in pixels. */
public class Size {
    public float width;
    public float height;
}
