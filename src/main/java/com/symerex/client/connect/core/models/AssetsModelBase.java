package com.symerex.client.connect.core.models;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.ArrayList;
import java.util.List;

/** Details source whose content is split into purchasable items and the other items. */
public abstract class AssetsModelBase extends InfoModelBase {
    public final List<ContentData> items = new ArrayList<>();
    public final List<ContentData> otherItems = new ArrayList<>();
}
