package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.Recording

object RecordingFetchMapper : ni.g_2<String?, li.n_2<Recording>> {
    override fun apply(s: String?): li.n_2<Recording> {
        // A null id throws here, failing the stream.
        return RecordingManager.fetchProgramRecording(s!!).m(ui.a_2.c)
    }
}
