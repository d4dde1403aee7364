package com.symerex.client.connect.core.util;

/**
 * Features the back end supports, from the "server_capabilities" client configuration.
 */
public class ServerCapabilities {
    public boolean enhanced_recommendations_support;
    public boolean timezone_filter_support;
    public boolean use_v5_2_api;
}
