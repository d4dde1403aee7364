package com.symerex.client.rest.data;

/**
 * A VID (operator edition) the user can select: its name, the carrier/product/version it maps
 * to, its OAuth client and its status.
 */
public class Vid {
    public String display_name;
    public String carrier;
    public String product;
    public String version;
    public String oauth_client_id;
    public String oauth_client_secret;
    public String vid_status;
}
