package app.callback;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * Binds the inline info of a content into a GuideRowView and takes it out again.
 */
public interface InlineCallbacks {

    void bind(GuideRowView guideRowView, PlaybackSource playbackSource);

    void unbind(GuideRowView guideRowView);

    void openLiveDetails(ContentData contentData);

    void onDetach();
}
