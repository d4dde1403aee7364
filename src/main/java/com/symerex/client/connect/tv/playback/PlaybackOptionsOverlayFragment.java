/*
 * Overlay fragment that inflates a container layout and, on first view creation, installs a tagged
 * PlaybackOptionsRowFragment child. The child receives the navigator, the controller, and the
 * start-over model and content held in this fragment's public fields. Those fields must be
 * assigned before the view is created, because the child copies them only once.
 */
package com.symerex.client.connect.tv.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.connect.tv.FragmentNavigator;

import app.mainmenu.TvBaseFragment;

/**
 * Overlay fragment which embeds the PlaybackOptionsRowFragment.
 */
public class PlaybackOptionsOverlayFragment extends TvBaseFragment {

    public StartOverPlaybackOptionModel model;
    public ContentData contentData;
    public PlaybackOptionsRowFragment rowFragment;

    @Override
    public final void onRecordingsRefresh() {
        // A recordings refresh pops this overlay through the navigator, but only in an instance
        // that created the child itself.
        if (rowFragment != null) {
            ((FragmentNavigator) uiFragmentInterface).doPop(true);
        }
    }

    @Override
    public final String getTitle() {
        return "Playback Options Overlay";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initialized = true;
        return inflater.inflate(R.layout.playback_options_overlay_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The tag lookup prevents a second child when the child manager already holds one, for
        // example after the view is recreated. In that case rowFragment stays null in this
        // instance, so onRecordingsRefresh does nothing.
        if (fragmentManager.findFragmentByTag("PlaybackOptionsOverlayTag") == null) {
            rowFragment = new PlaybackOptionsRowFragment();
            rowFragment.contentSource = uiFragmentInterface;
            rowFragment.connectManager = tvController;
            rowFragment.model = model;
            rowFragment.contentData = contentData;
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.playback_options_fragment_container, rowFragment, "PlaybackOptionsOverlayTag");
            // FragmentTransaction.commit is asynchronous, so the child is attached on a later
            // main-thread pass rather than before this method returns.
            transaction.commit();
        }
    }
}
