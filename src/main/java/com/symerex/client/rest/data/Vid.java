package com.symerex.client.rest.data;

/**
 * A VID (operator edition) the user can select.
 */
public class Vid {
    public String display_name;
}
