/*
 * Keeps a content item when RecordingUtils says its program can be recorded and no recording of
 * that program exists yet. It returns a Boolean for use as an RxJava 1 filter.
 */
package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.ProgramData;

public final class ProgramRecordableFilter implements rx.functions.Func1 {

    @Override
    public final Object call(Object object) {
        ContentData data = (ContentData) object;
        RecordingUtils recordingUtilsInstance = RecordingUtils.INSTANCE;
        ProgramData programData = data.programData;
        recordingUtilsInstance.getClass();
        boolean recordingUtils = RecordingUtils.canRecordProgram(programData);
        ContentData items = (ContentData) object;
        boolean flag = false;
        // The existing-recording lookup runs only for recordable programs, because && stops at a
        // false first test.
        if (recordingUtils && !RecordingUtils.hasRecordingForProgram(items.programData)) {
            flag = true;
        }
        return flag;
    }

}
