package com.symerex.client.rest.data.sharedref;

import java.util.List;

/**
 * A shared reference: one title offered as several assets (airings and on-demand).
 */
public class SharedRef extends SharedRefBaseObject {
    public List<SharedRefMemberAsset> assets;
}
