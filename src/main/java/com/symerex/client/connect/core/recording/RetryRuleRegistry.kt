/*
 * Keeps a table of RetryData rules grouped by each rule's retrySource, and the no-argument
 * constructor fills it with defaults for launch, account, EPG, authentication and polling
 * requests. addRule appends to the list for a key and creates that list on first use. As a
 * Predicate, the registry takes a SeriesRecording and reports whether its series_id is one of the
 * table's keys. Passing a map to the primary constructor uses that map as it is, without the
 * defaults.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.rest.retry.RetryData
import com.symerex.client.connect.core.rest.retry.RetryOption
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.SeriesRecording
import io.reactivex.rxjava3.functions.Predicate

class RetryRuleRegistry(@JvmField val rules: HashMap<String, ArrayList<RetryData>>) :
    Predicate<Any> {

    /**
     * The defaults are added in this order. Rules that share a retrySource end up in the same
     * list, in that order.
     */
    constructor() : this(HashMap<String, ArrayList<RetryData>>()) {
        addRule(
            RetryData(
                "usage_summary.json",
                "launch_sequence",
                RetryOption(1, true, 4)
            )
        )
        addRule(
            RetryData(
                "url_template.json",
                "launch_sequence",
                RetryOption(1, true, 4)
            )
        )
        addRule(
            RetryData(
                "client_config.json",
                "launch_sequence",
                RetryOption(1, true, 4)
            )
        )
        addRule(
            RetryData(
                "subscription.json",
                "launch_sequence",
                RetryOption(1, true, 4)
            )
        )
        addRule(
            RetryData(
                "free.json",
                "launch_sequence",
                RetryOption(1, true, 4)
            )
        )
        addRule(
            RetryData(
                "offers.json",
                "launch_sequence",
                RetryOption(1, true, 4)
            )
        )
        addRule(
            RetryData(
                "dma.json",
                "account",
                RetryOption(2, true, 4)
            )
        )
        addRule(
            RetryData(
                "details.json",
                "epg_data",
                RetryOption(1, true, 4)
            )
        )
        addRule(
            RetryData(
                "outofhome-marketing-tiles.json",
                "epg_data",
                RetryOption(1, false, 6)
            )
        )
        // Which token rules are added depends on the autologin flags, read once here. With neither
        // autologin mode enabled there is a single tokens.json rule. Otherwise there are two rules
        // for the autologin token paths. Changing the flags later does not alter a registry that
        // already exists.
        if (!ClientUtils.isAutologinEnabled() && !ClientUtils.isHsnAutologinEnabled()) {
            addRule(
                RetryData(
                    "tokens.json",
                    "authentication",
                    RetryOption(2, true, true)
                )
            )
        } else {
            addRule(
                RetryData(
                    "/autologin/tokens.json",
                    "authentication",
                    RetryOption(2, false, false)
                )
            )
            addRule(
                RetryData(
                    "/autologin/refresh/tokens.json",
                    "authentication",
                    RetryOption(2, false, true)
                )
            )
        }
        addRule(
            RetryData(
                "renew.json",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        addRule(
            RetryData(
                "validate.json",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        addRule(
            RetryData(
                "tokeninfo/user",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        addRule(
            RetryData(
                "token",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        addRule(
            RetryData(
                "/api/mobi_id",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        addRule(
            RetryData(
                "auth",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        addRule(
            RetryData(
                "billingId",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        addRule(
            RetryData(
                "access_token",
                "authentication",
                RetryOption(2, true, true)
            )
        )
        // devices.json is registered twice, with different second arguments and options. Both
        // entries are kept, because addRule never replaces an existing rule.
        addRule(
            RetryData(
                "devices.json",
                "launch_sequence",
                RetryOption(1, true, true)
            )
        )
        addRule(
            RetryData(
                "devices.json",
                "polling",
                RetryOption(1, false, true)
            )
        )
        addRule(
            RetryData(
                "verify.json",
                "authentication",
                RetryOption(1, false, true)
            )
        )
    }

    /**
     * The first rule for a key creates a one-element list, and later rules are appended to it.
     * Adding the same RetryData twice stores it twice.
     */
    fun addRule(ruleData: RetryData) {
        val list = rules[ruleData.retrySource]
        if (list == null) {
            rules[ruleData.retrySource] = arrayListOf(ruleData)
        } else {
            list.add(ruleData)
        }
    }

    /**
     * Only the presence of the key matters. A non-null list counts even if it is empty, which can
     * happen only through a map passed to the primary constructor. Input that is not a
     * SeriesRecording throws ClassCastException.
     */
    override fun test(t: Any): Boolean {
        val recording = t as SeriesRecording
        return rules[recording.series_id] != null
    }
}
