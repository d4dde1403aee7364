package com.symerex.client.rest.data;

import java.util.List;

/**
 * The profiles of the account and how many it may have.
 */
public class ProfileListResponse {
    public List<Profile> profiles;
    public ProfileStat profile_stat;
    public static class ProfileStat {
        public int max;
        public int registered;
    }
}
