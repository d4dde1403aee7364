/*
 * Applies the same rule to a ProgramData scope: null gives "", otherwise the first
 * thumbnail_formats entry, or "PNG" when the list is null or empty.
 */
package com.symerex.client.connect.core.util.metadata;

import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

public final class ThumbnailFormatFunction implements TokenTranslationMaps.ProgramTranslationFunction {
    @Override
    public Object call(Object scope) {
        ProgramData programData = (ProgramData) scope;
        return programData == null ? "" :
                StringUtils.hasItems(programData.thumbnail_formats) ?
                        programData.thumbnail_formats.get(0):
                        "PNG";
    }
}
