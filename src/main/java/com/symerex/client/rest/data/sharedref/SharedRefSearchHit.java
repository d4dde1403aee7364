package com.symerex.client.rest.data.sharedref;

import java.util.List;

/**
 * A shared reference as found by search, with hints to its member assets.
 */
public class SharedRefSearchHit extends SharedRefBaseObject {
    public List<HintedAssetRef> assets;
}
