/*
 * Connects the inline content module to a ModuleBaseFragment. It supplies the fragment's rows
 * fragment and hides the browse title while an inline view is shown. When the view is removed, it
 * restores the title only if the first row is selected and refreshes scroll strategy, current
 * content and the analytics screen state. Choosing inline content opens it through the fragment's
 * navigator and, when a section is selected, fills the shared navigation and referrer logging
 * info. On dismissal the selected row is rebound.
 */
package com.symerex.client.connect.tv.modules;

import com.adobe.mobile.Analytics;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ListRow;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.core.ui.NetworkLogoBinder;
import com.symerex.client.connect.tv.FragmentNavigator;
import app.callback.GuideRowView;

public final class BrowseItemListener extends InlineModules.InlineListener {
   public final ModuleBaseFragment fragment;

   public BrowseItemListener(ModuleBaseFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final RowsSupportFragment get() {
      return this.fragment.getItemsRowPresenter().getRowsSupportFragment();
   }

   @Override
   public final void removeView(GuideRowView rowView) {
      ModuleBaseFragment fragment = this.fragment;
      // The title comes back only at row 0; with a lower row selected it stays hidden.
      if (fragment.getItemsRowPresenter().getSelectedPosition() == 0) {
         fragment.getItemsRowPresenter().getTitleView().setVisibility(View.VISIBLE);
      }

      // After removal the selected content is pushed to the event hub and the screen is reported
      // to Adobe Analytics with no extra context data.
      fragment.updateFocusScrollStrategy();
      EventHub.getInstance().currentContent.updateContentData(fragment.getSelectedContent());
      Analytics.trackState(fragment.getScreenName(), null);
   }

   @Override
   public final void onInlineContent(ContentData data) {
      Bundle extras = new Bundle();
      ModuleBaseFragment fragment = this.fragment;
      String networkId = fragment.getNetworkId();
      String logoName = NetworkLogoBinder.Companion.chooseLogoName(data, networkId);
      // When no logo name is chosen, the pushed content gets no "network" extra.
      if (logoName != null) {
         extras.putString("network", logoName);
      }

      ((FragmentNavigator)fragment.uiFragmentInterface).pushContent(data, extras);
      // The shared navigation info is reset before filling, so fields from an earlier tile do not
      // carry over; without a selected section nothing is logged.
      if (fragment.getSelectedSection() != null) {
         NavigationInfo navigationInfo = EventHub.getInstance().navigationInfo;
         navigationInfo.resetNavigationInfo();
         navigationInfo.TileType = NavigationInfo.getTileType(data);
         navigationInfo.TileName = data.title;
         ReferrerInfo referrerInfo = fragment.getReferrerInfo();
         navigationInfo.TemplateID = referrerInfo.ReferrerSourceTemplateId;
         navigationInfo.ItemPosition = referrerInfo.ReferrerSourceListItemPosition;
         EventHub.getInstance().currentContent.fillTileSelectedContentInfo(data);
         EventHub.getInstance().referrerInfo.fillWith(referrerInfo);
      }

   }

   @Override
   public final void addView(GuideRowView rowView) {
      this.fragment.getItemsRowPresenter().getTitleView().setVisibility(View.INVISIBLE);
   }

   @Override
   public final void onInlineDismissed() {
      ModuleBaseFragment fragment = this.fragment;
      // Only ListRow rows are rebound; other row types are left alone.
      if (fragment.rowsAdapter.get(fragment.getSelectedSectionIndex()) instanceof ListRow) {
         // The row is fetched again at the same index after the type check and handed to the
         // module controller to rebind.
         ListRow row = (ListRow)fragment.rowsAdapter.get(fragment.getSelectedSectionIndex());
         fragment.getModuleController().bindRow(row);
      }

   }
}
