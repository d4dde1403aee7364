/*
 * Connects inline module events to a browse fragment. It hides the title view while an inline row
 * is shown at the top position and restores it afterwards. It also opens selected content through
 * the fragment's navigator and rebinds the preview when the inline view is dismissed. All the
 * state it touches belongs to the fragment passed in.
 */
package app.tv.details;

import com.adobe.mobile.Analytics;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;

import app.callback.GuideRowView;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.ui.NetworkLogoBinder;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.connect.tv.modules.InlineModules;

public final class DetailsCallbacks extends InlineModules.InlineListener {
    public final BrowseBaseFragment fragment;

    public DetailsCallbacks(BrowseBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final RowsSupportFragment get() {
        return fragment.browseAllFragment.getRowsSupportFragment();
    }

    @Override
    public final void addView(GuideRowView guideRowView) {
        // The title is hidden only when the first row is selected and only if a title view exists.
        if (fragment.browseAllFragment.getSelectedPosition() == 0 && fragment.browseAllFragment.getTitleView() != null) {
            fragment.browseAllFragment.getTitleView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onInlineContent(ContentData content) {
        Bundle bundle = new Bundle();
        String screenName = fragment.screenName;
        NetworkLogoBinder.Companion companion = NetworkLogoBinder.Companion;
        String logoName = NetworkLogoBinder.Companion.chooseLogoName(content, screenName);
        // The network key is added only when a logo name is chosen for this content and screen.
        if (logoName != null) {
            bundle.putString("network", logoName);
        }
        // The fragment's UI interface must be a FragmentNavigator; otherwise this cast throws
        // ClassCastException.
        FragmentNavigator navigator = (FragmentNavigator) fragment.uiFragmentInterface;
        navigator.pushContent(content, bundle);
        fragment.logTileSelection(content);
    }

    @Override
    public final void onInlineDismissed() {
        fragment.previewController.bindRow(fragment.selectedRow);
    }

    @Override
    public final void removeView(GuideRowView guideRowView) {
        if (fragment.browseAllFragment.getSelectedPosition() == 0 && fragment.browseAllFragment.getTitleView() != null) {
            fragment.browseAllFragment.getTitleView().setVisibility(View.VISIBLE);
        }
        // Once the inline view goes away, this makes the fragment's own content current again in
        // the EventHub and reports the screen state again.
        EventHub.getInstance().currentContent.updateContentData(fragment.contentData);
        Analytics.trackState(fragment.getScreenName(), null);
    }
}
