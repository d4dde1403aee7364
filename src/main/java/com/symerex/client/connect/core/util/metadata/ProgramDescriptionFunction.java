/*
 * Returns the description of the ProgramKey's program, or "" when the key is null; the scope must
 * be a ProgramKey.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.epg.ProgramKey;

import rx.functions.Func1;

public final class ProgramDescriptionFunction implements Func1 {
    @Override
    public Object call(Object scope) {
        ProgramKey source = (ProgramKey) scope;
        return source == null ? "" : source.program.description;
    }
}
