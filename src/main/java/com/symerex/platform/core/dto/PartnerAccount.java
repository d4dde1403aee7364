package com.symerex.platform.core.dto;

/**
 * A partner account linked to a profile.
 */
public class PartnerAccount {

}
