/*
 * Recording listener tied to one content item and its card. When a recording state change is
 * flagged as an update, it asks ContentCardPresenter to subscribe badge updates for that card.
 * Changes not flagged as updates are ignored, and the position argument is never read.
 */
package app.tv.browse2;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingListener;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

public class RecordingStateListener implements RecordingListener {
    public final ContentCardPresenter presenter;
    public final ContentData content;
    public final DraweeCardView cardView;

    public RecordingStateListener(ContentCardPresenter presenter, final ContentData content, DraweeCardView cardView) {
        this.presenter = presenter;
        this.content = content;
        this.cardView = cardView;
    }

    @Override
    public void onRecordingStateChanged(int position, boolean isUpdate) {
        if (isUpdate) {
            presenter.subscribeBadgeUpdates(content, cardView);
        }
    }
}
