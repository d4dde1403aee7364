package com.symerex.client.rest.data;

/**
 * Body of an account PIN update.
 */
public class UpdatePinPostData {
    public String pin;
}
