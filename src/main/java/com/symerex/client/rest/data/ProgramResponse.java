package com.symerex.client.rest.data;

import java.util.List;

/**
 * A page of programs of the guide.
 */
public class ProgramResponse {
    public int total;
    public List<ProgramData> programs;
}
