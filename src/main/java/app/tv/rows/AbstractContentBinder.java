package app.tv.rows;

import privifen.FullBleedModule;

/**
 * Base class for content binders of full bleed view holders.
 */
public abstract class AbstractContentBinder extends ContentBinder<FullBleedModule.FullBleedViewHolder> {
}
