/*
 * Captures the clicked tile's referrer as six string fields for Gson. fillWith copies all six from
 * another instance, and equals and hashCode use the same six fields, so a filled copy equals its
 * source and hashes the same.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.google.gson.annotations.SerializedName;
import com.symerex.client.connect.core.log.BaseLogInfo;

import java.util.Objects;

/**
 * Where the user came from when opening content: the category, row, tile position and source of
 * the tile they clicked.
 */
public class ReferrerInfo extends BaseLogInfo {
    @SerializedName("referrer_category")
    public String ReferrerCategory;

    @SerializedName("referrer_source_title")
    public String ReferrerSourceTitle;

    @SerializedName("referrer_row_position")
    public String ReferrerRowPosition;

    @SerializedName("referrer_source_template_id")
    public String ReferrerSourceTemplateId;

    @SerializedName("referrer_source_list_item_position")
    public String ReferrerSourceListItemPosition;

    @SerializedName("referrer_source_query")
    public String ReferrerSourceQuery;

    /** Copies every field of the other referrer into this one. */
    public void fillWith(ReferrerInfo other) {
        // References are copied, not cloned; since strings are immutable, later changes to other
        // do not reach this object. A null other throws NullPointerException on this first read.
        ReferrerCategory = other.ReferrerCategory;
        ReferrerSourceTitle = other.ReferrerSourceTitle;
        ReferrerRowPosition = other.ReferrerRowPosition;
        ReferrerSourceTemplateId = other.ReferrerSourceTemplateId;
        ReferrerSourceListItemPosition = other.ReferrerSourceListItemPosition;
        ReferrerSourceQuery = other.ReferrerSourceQuery;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain ReferrerInfo,
        // which keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        ReferrerInfo that = (ReferrerInfo) o;
        return Objects.equals(ReferrerCategory, that.ReferrerCategory)
                && Objects.equals(ReferrerSourceTitle, that.ReferrerSourceTitle)
                && Objects.equals(ReferrerRowPosition, that.ReferrerRowPosition)
                && Objects.equals(ReferrerSourceTemplateId, that.ReferrerSourceTemplateId)
                && Objects.equals(ReferrerSourceListItemPosition, that.ReferrerSourceListItemPosition)
                && Objects.equals(ReferrerSourceQuery, that.ReferrerSourceQuery);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so an unfilled referrer hashes without error. The
        // field order matches equals.
        return Objects.hash(ReferrerCategory, ReferrerSourceTitle, ReferrerRowPosition,
                ReferrerSourceTemplateId, ReferrerSourceListItemPosition, ReferrerSourceQuery);
    }
}
