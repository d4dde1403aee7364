/*
 * Abstract stage linked to a parent stage; subclasses resolve a ContentAction and transform
 * LayoutItems.
 */
package app.layout;

import tilelist.ContentAction;

public abstract class FilterStage {
    public final FilterStage parent;

    public FilterStage(FilterStage filterStage) {
        this.parent = filterStage;
    }

    public abstract ContentAction resolve();

    public abstract LayoutItem apply(LayoutItem layoutItem);
}
