package com.symerex.client.connect.core.eas.rest;

/**
 * The emergency alert (EAS/EAN) active for a FIPS code, as the EAS service returns it.
 */
public class Alert {
    public String alert_id;
    public String alert_message;
    public String audio_url;
}
