/*
 * Names the program grid widget type, adding nothing to EpgContentControl.
 */
package com.symerex.client.connect.core.epg;

public interface EpgContent extends EpgContentControl {
}
