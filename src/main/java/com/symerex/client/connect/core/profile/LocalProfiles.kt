package com.symerex.client.connect.core.profile

import java.util.LinkedList

/**
 * The locally stored profiles, most recently active first.
 */
class LocalProfiles {
    var local_profiles: LinkedList<LocalProfileData> = LinkedList()
}
