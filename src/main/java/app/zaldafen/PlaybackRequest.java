package app.zaldafen;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * A request to play one content item through PlaybackLauncher: the login check, target
 * resolution and then PlaybackStartAction, which reads the flags below.
 */
public final class PlaybackRequest {
    public final ContentData content;
    public boolean allowCatchup;
    public boolean quickStart;
    public boolean muted;
    public boolean restartFromBeginning;
    public boolean releaseOnStop;
    public boolean skipChecks;
    public boolean autoPlay;
    public boolean airingNow;

    public PlaybackRequest(ContentData content) {
        this.content = content;
    }
}
