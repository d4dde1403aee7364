/*
 * Decides whether a deeplink string may be handled by parsing it into a FlowAction and checking
 * its action and path segments against the FlowAction enums. A link whose first segment resolves
 * to the PCD target goes to isValidConfig. With the PCD screen enabled, that link needs a config
 * value that clientConfig knows; otherwise the updated link is validated instead. Any exception
 * while parsing or checking is logged to EventHub and becomes false.
 */
package com.symerex.client.connect.core.deeplink

import android.net.Uri
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.EventHub
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.PlaceholderResolver
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.StringUtils

class DeeplinkValidator(@JvmField val clientConfig: ClientConfig) {

    companion object {
        /**
         * Runs the same PCD first-segment test as isValid, but on a parse failure it logs and
         * returns false instead of throwing.
         */
        @JvmStatic
        fun isPcdUri(uri: String?): Boolean {
            return try{
                val flowAction = FlowAction(Uri.parse(uri));
                StringUtils.isNotEmpty(flowAction.getFirstSegment()) && FlowAction.TARGET.PCD == FlowAction.TARGET.fromString(flowAction.getFirstSegment())
            } catch (e: Exception) {
                EventHub.getInstance().error("DeeplinkValidator", "$uri is invalid due to ${e.message}")
                false
            }
        }
    }


    fun isValid(uri: String?, updatedUri: String?): Boolean {
        try {
            // A blank link also ends the isValid/isValidConfig recursion. For example, a PCD link
            // with the PCD screen disabled and an empty updated link reaches isValid("", "") and
            // returns false here.
            if (uri == null || uri.isBlank()) {
                return false
            }
            val flowAction = FlowAction(Uri.parse(uri))
            return if (StringUtils.isNotEmpty(flowAction.getFirstSegment()) && FlowAction.TARGET.PCD == FlowAction.TARGET.fromString(flowAction.getFirstSegment())) {
                isValidConfig(uri, updatedUri)
            } else {
                val actionItem = flowAction.action
                for (action in FlowAction.ACTION.values()) {
                    if (action.action.equals(actionItem, true)) {
                        // Kotlin's nullable equals treats two nulls as equal, so a missing action
                        // can only match an entry whose action is null, and that match is rejected
                        // here.
                        if (action.action == null) {
                            return false
                        }
                        // Every segment must resolve to a target with a non-null name; one unknown
                        // segment rejects the whole link.
                        for (targetName in flowAction.segments) {
                            val target = FlowAction.TARGET.fromString(targetName)
                            if (target.target == null) {
                                return false
                            }
                        }
                        return true
                    }
                }
                // This is caught below, so an unknown action is logged and yields false.
                throw IllegalArgumentException("No Action found for value $actionItem")
            }
        } catch (e: Exception) {
            EventHub.getInstance().error("DeeplinkValidator", "$uri is invalid due to ${e.message}")
            return false;
        }
    }

    /**
     * check if given url has a valid config
     */
    fun isValidConfig(originalUrl: String?, modifiedUrl: String?): Boolean {
        return try {
            if (ClientUtils.isPcdScreenEnabled) {
                val flowAction = FlowAction(Uri.parse(originalUrl))
                if (FlowAction.TARGET.PCD != FlowAction.TARGET.fromString(flowAction.getFirstSegment())) {
                    false
                } else {
                    val targetUri = flowAction.uri
                    val params = PlaceholderResolver.createParams(targetUri)
                    val configUrl = params.params["config"]
                    // For example, a config value of "home" passes only when
                    // clientConfig.hasKey("home") is true; a missing or empty value fails.
                    StringUtils.isNotEmpty(configUrl) && configUrl != null && clientConfig.hasKey(configUrl)
                }
            } else {
                isValid(modifiedUrl, "")
            }
        } catch (e: Exception) {
            EventHub.getInstance().error("DeeplinkValidator", "$originalUrl is invalid due to ${e.message}")
            false
        }
    }

}
