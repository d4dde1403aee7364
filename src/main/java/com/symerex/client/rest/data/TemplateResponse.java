package com.symerex.client.rest.data;

/**
 * A URL template (stream or thumbnails) of a media class and transport.
 */
public class TemplateResponse {
    public String template;
}
