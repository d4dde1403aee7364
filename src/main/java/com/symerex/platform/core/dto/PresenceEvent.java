package com.symerex.platform.core.dto;

/**
 * A device presence event.
 */
public class PresenceEvent {

}
