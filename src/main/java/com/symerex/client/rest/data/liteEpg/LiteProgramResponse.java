package com.symerex.client.rest.data.liteEpg;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of lite programs of the guide; one made empty (a guide fetch collecting its pages) starts with no programs.
 */
public class LiteProgramResponse {
    public int total;
    public List<LiteProgramData> programs = new ArrayList<>();
}
