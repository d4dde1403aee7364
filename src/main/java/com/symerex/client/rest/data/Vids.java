package com.symerex.client.rest.data;

import java.util.List;

/**
 * The VIDs of a product group.
 */
public class Vids {
    public List<Vid> vid_list;
}
