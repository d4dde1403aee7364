package com.symerex.platform.core.dto;

/**
 * A blackout policy of a channel.
 */
public class TsBlackoutPolicy {

}
