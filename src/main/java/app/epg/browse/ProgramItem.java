/*
 * Pairs an EPG channel with one program's content data; the click listener reads the content to
 * choose between playback and details.
 */
package app.epg.browse;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;

public final class ProgramItem {
    public final EpgChannel epgChannel;
    public final ContentData content;

    public ProgramItem(EpgChannel epgChannel, ContentData content) {
        this.epgChannel = epgChannel;
        this.content = content;
    }
}
