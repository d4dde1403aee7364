package com.symerex.platform.core.dto;

/**
 * Body of a profile PIN update.
 */
public class ProfilePin {

}
