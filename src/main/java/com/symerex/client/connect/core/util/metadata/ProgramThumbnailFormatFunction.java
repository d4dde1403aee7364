/*
 * Returns the first thumbnail format listed for the ProgramKey's program. It falls back to "PNG"
 * when that list is null or empty, and returns "" when the key itself is null.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.connect.core.epg.ProgramKey;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

import rx.functions.Func1;

public final class ProgramThumbnailFormatFunction implements Func1 {
    @Override
    public Object call(Object scope) {
        ProgramKey source = (ProgramKey) scope;

        if (source == null) {
            return "";
        }

        ProgramData pd = source.program;
        return StringUtils.hasItems(pd.thumbnail_formats) ?
                pd.thumbnail_formats.get(0) : "PNG";
    }
}
