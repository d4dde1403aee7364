package com.symerex.platform.core.dto;

/**
 * A profile's recents history.
 */
public class RecentList {

}
