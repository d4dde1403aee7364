/*
 * Hosts a full-screen overlay that shows the recording options for one asset. The layout supplies
 * a container, and once the view exists a RecordAssetOptionsRowsFragment is placed in it,
 * receiving this fragment's navigation interface, controller and asset. The asset field must be
 * set before the view is created, because it is copied into the child at that point.
 */
package com.symerex.client.connect.tv.settings.recording;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.mainmenu.TvBaseFragment;
import app.tvdetails.ContentRowsFragment;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;

public class RecordAssetOptionsOverlayFragment extends TvBaseFragment {
    public ContentData asset;

    @Override
    public final String getScreenName() {
        return "Record Asset Options Overlay";
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.initialized = true;
        return layoutInflater.inflate(R.layout.tv_full_view_record_asset_options_fragment, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The tag lookup reuses a child that is already in the container, so the fields below are
        // only set on a newly created rows fragment.
        if (childFragmentManager.findFragmentByTag("RecordAssetOptionsOverlayTag") == null) {
            ContentRowsFragment recordAssetOptionsRowsFragment = new RecordAssetOptionsRowsFragment();
            recordAssetOptionsRowsFragment.contentSource = this.uiFragmentInterface;
            recordAssetOptionsRowsFragment.connectManager = this.tvController;
            recordAssetOptionsRowsFragment.contentData = this.asset;
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.record_asset_options_fragment_container, recordAssetOptionsRowsFragment, "RecordAssetOptionsOverlayTag");
            transaction.commit();
        }
    }
}
