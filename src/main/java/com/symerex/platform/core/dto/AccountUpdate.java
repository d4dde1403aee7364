package com.symerex.platform.core.dto;

/**
 * Body of an account update.
 */
public class AccountUpdate {

}
