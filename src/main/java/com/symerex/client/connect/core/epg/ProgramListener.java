/*
 * Listener contract that adds to EpgContentControl a call to add a program entry and a refresh
 * call.
 */
package com.symerex.client.connect.core.epg;

public interface ProgramListener extends EpgContentControl {
    void addProgram(ProgramEntry programEntry);

    void refresh2();
}
