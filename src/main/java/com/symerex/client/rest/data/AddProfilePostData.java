/*
 * A plain holder with public fields and only the default constructor, so callers must set each
 * field themselves.
 */
package com.symerex.client.rest.data;

/**
 * Body of a new profile.
 */
public class AddProfilePostData {
    public String account_id;
    public String profile_id;
    public String user_regions;
    public boolean is_active_profile;
    public String partner_profile_id;
    public String user_nick_name;
    public String avatar_url;
}
