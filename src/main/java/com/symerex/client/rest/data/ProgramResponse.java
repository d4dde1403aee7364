package com.symerex.client.rest.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of programs of the guide; one made empty (a guide fetch collecting its pages) starts with no programs.
 */
public class ProgramResponse {
    public int total;
    public List<ProgramData> programs = new ArrayList<>();
}
