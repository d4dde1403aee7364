package com.symerex.platform.core.dto;

/**
 * A blackout policy over a time range.
 */
public class RangeBlackoutPolicy {

}
