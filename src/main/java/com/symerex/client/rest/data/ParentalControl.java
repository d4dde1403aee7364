package com.symerex.client.rest.data;

/**
 * Body of a parental control update: the TV and movie settings and whether it is on.
 */
public class ParentalControl {
    public String parental_control_tv;
    public String parental_control_movie;
    public boolean enabled;
}
