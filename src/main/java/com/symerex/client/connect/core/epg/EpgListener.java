package com.symerex.client.connect.core.epg;

/**
 * Owner that EPG widgets are bound to.
 */
public interface EpgListener {}
