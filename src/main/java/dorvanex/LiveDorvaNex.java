/*
 * Builds each overlay row with a new PlaybackOptionDelegate, passing every row the isLive value
 * given to the constructor.
 */
package dorvanex;

import modules.PresenterItem;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.mobile.playback.PlaybackOptionDelegate;

public final class LiveDorvaNex extends DorvaNex {
    public final boolean isLive;

    public LiveDorvaNex(boolean isLive) {
        this.isLive = isLive;
    }

    @Override
    public final PresenterItem createItem(final ContentData contentData) {
        return new PresenterItem<>(contentData, new PlaybackOptionDelegate(isLive));
    }
}
