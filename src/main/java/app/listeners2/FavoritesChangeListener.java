/*
 * Implements the favorites observer interface and keeps the live TV fragment it was given in a
 * final field, fixed once at construction.
 */
package app.listeners2;

import com.symerex.client.connect.core.favorites.FavoritesManager;
import com.symerex.client.connect.tv.live.LiveTvFragment;

public final class FavoritesChangeListener implements FavoritesManager.FavoritesObserver
{

    public final LiveTvFragment liveFragment;

    public FavoritesChangeListener(LiveTvFragment liveFragment)
    {
        this.liveFragment = liveFragment;
    }


}
