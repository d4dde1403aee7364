package com.symerex.client.rest.data.liteEpg;

import java.util.List;

/**
 * A page of lite programs of the guide.
 */
public class LiteProgramResponse {
    public int total;
    public List<LiteProgramData> programs;
}
