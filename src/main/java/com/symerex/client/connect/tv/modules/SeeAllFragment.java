/*
 * A browse page listing all items of one module section held in aggregatorData. createDataSource
 * builds a network search for the "networks_series" and "networks_movies" ids and resolves any
 * other id through ContentFeedResolver. loadData creates the loader lazily and, when none results,
 * shows the section's own items instead. The screen name, browse title and layout type are all
 * derived from the section. Clicks are routed by content type, and remote key actions go through
 * SeeAllRowAdapter.
 */
package com.symerex.client.connect.tv.modules;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import app.tv.details.BrowseBaseFragment;
import app.connect.component.ConnectComponentImpl;
import app.feed.ContentFeedResolver;
import app.mainmenu.ActivityHost;
import app.mainmenu.TvBaseFragment;
import remote.RemoteKeyMapper;
import remote.TvRemoteActions;
import guide.RequestHolder;
import tilelist.ModuleSection;
import app.ui.rows.ContentTypeMapper;

import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.datasources.ContentDataSourceFactory;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.tv.FragmentNavigator;
import com.symerex.client.util.StringUtils;

import java.util.List;

public class SeeAllFragment extends BrowseBaseFragment {
   /**
    * Always 0; assigned in the static block.
    */
   public static final int DEFAULT_INDEX3;
   /**
    * Must be set before createDataSource or loadData runs, or an IllegalStateException is thrown.
    * onItemClicked also reads its id without a null check.
    */
   public ModuleSection aggregatorData;
   /**
    * Only the value "home" changes the screen name.
    */
   public String origin;
   public String networkId;

   static {
      DEFAULT_INDEX3 = 0;
   }

   @Override
   public final RequestHolder createDataSource() {
      ModuleSection section = this.aggregatorData;
      if (section != null) {
         // Both network ids build the same search with VOD and PROGRAM reference types; they
         // differ only in the category filter.
         if ("networks_series".equals(section.getId()) || "networks_movies".equals(this.aggregatorData.getId())) {
            ContentDataSource source = ContentDataSourceFactory.createSource2(ContentDataSource.Type.NETWORK);
            SearchRequest request = (SearchRequest)source.getDefaultRequest();
            request.addRefType(SearchRequest.RefType.VOD);
            request.addRefType(SearchRequest.RefType.PROGRAM);
            if ("networks_series".equals(this.aggregatorData.getId())) {
               request.putParam("category", "tv,sports,news,music", false);
            } else if ("networks_movies".equals(this.aggregatorData.getId())) {
               request.putParam("category", "movies", false);
            }

            // Results are limited to the region reported by the EPG DMA manager.
            request.putParam("regions", ((ConnectComponentImpl)AppManager.appDependencies).getEpgDmaManager().getRegionId(), false);
            // The holder is stored in loader as well as returned, so a later loadData reuses it.
            return this.loader = new RequestHolder(5, source, request);
         } else {
            Object uriPattern = ContentFeedResolver.APP_URI_PATTERN;
            ModuleSection current = this.aggregatorData;
            // If this yields no holder, loadData falls back to the section's own items.
            return this.loader = ContentFeedResolver.resolveUri(current.getId(), current.getSearchQuery());
         }
      } else {
         throw new IllegalStateException("No Aggregator Module Data available.");
      }
   }

   @Override
   public final int getLayoutType() {
      ModuleSection section = this.aggregatorData;
      // Without a section, the layout type is 0.
      return section != null ? ContentTypeMapper.getRowType(section.getTemplateId()) : 0;
   }

   @Override
   public final ContentInfo.ReferrerCategoryType getReferrerCategory() {
      return ContentInfo.ReferrerCategoryType.FEATURE_PAGE;
   }

   @Override
   public final String getScreenName() {
      ModuleSection section = this.aggregatorData;
      if (section != null) {
         if ("networks_series".equals(section.getId())) {
            return "TV/All Networks";
         } else if ("networks_movies".equals(this.aggregatorData.getId())) {
            return "Movies/All Networks";
         } else if (StringUtils.isNotEmpty(this.origin) && "home".equals(this.origin)) {
            // Example: origin "home" with section title "Top Picks" gives "Home/Featured Row/Top
            // Picks".
            return String.format("Home/Featured Row/%s", this.aggregatorData.getTitle());
         } else {
            return "See All";
         }
      } else {
         // No section data is assigned, so there is no title to format.
         return "See All";
      }
   }

   @Override
   public final String getBrowseTitle() {
      if (this.aggregatorData != null) {
         // The section title replaces the {SECTION_TITLE} placeholder in the see_all_title string.
         return ((ConnectComponentImpl)AppManager.appDependencies).getNetworkConfig()
                 .getStringWithReplacements(R.string.see_all_title, ImmutableMap.ofOne("{SECTION_TITLE}", this.aggregatorData.getTitle()));
      } else {
         // Without a section, null is returned.
         return null;
      }
   }

   @Override
   public final void loadData() {
      if (this.loader == null) {
         // createDataSource throws when aggregatorData is null, so a null section never reaches
         // the fallback below.
         this.loader = this.createDataSource();
      }

      if (this.loader != null) {
         super.loadData();
      } else {
         // Reached only when createDataSource returned no loader.
         ModuleSection section = this.aggregatorData;
         if (section != null) {
            // Delivered on the main thread like a loaded result, so the views from onCreateView exist.
            this.mainHandler.post(() -> this.showContent((List)section.items));
         }
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The key mapper is installed before super.onCreateView, and the adapter's constructor reads
      // tvController and uiFragmentInterface at this point.
      RemoteKeyMapper keyMapper = new RemoteKeyMapper();
      keyMapper.setActions(new SeeAllFragment.SeeAllRowAdapter());
      this.keyHandler = keyMapper;
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
      // Items that are not ContentData are ignored entirely.
      if (item instanceof ContentData) {
         ContentData data = (ContentData)item;
         // The clicked tile stops taking clicks, so another press on it does not open a second
         // screen.
         itemViewHolder.view.setClickable(false);
         // Recently recorded series tiles with a group key are logged and opened in a fragment
         // built by the navigator; other types go to network, service or default handling.
         if ("recently_recorded_series".equals(this.aggregatorData.getId()) && StringUtils.isNotEmpty(data.groupKey)) {
            this.logTileSelection(data);
            ActivityHost host = this.uiFragmentInterface;
            FragmentNavigator navigator = (FragmentNavigator)host;
            TvBaseFragment fragment = navigator.createFragment(data, null);
            navigator.pushUIFragment(fragment, true);
         } else if (ContentData.Type.NETWORK.equals(data.dataType)) {
            this.openNetworkScreen(data);
         } else if (ContentData.Type.SERVICE.equals(data.dataType)) {
            this.openServiceScreen(data.getServiceData());
         } else {
            super.onItemClicked(itemViewHolder, item, rowViewHolder, row);
         }
      }

   }

   /**
    * Remote key actions for this page, built on the fragment's controller and host.
    */
   public final class SeeAllRowAdapter extends TvRemoteActions {
      public SeeAllRowAdapter() {
         super(SeeAllFragment.this.tvController, SeeAllFragment.this.uiFragmentInterface);
         int defaultIndex = SeeAllFragment.DEFAULT_INDEX3;
      }

      // Network navigation is suppressed while the series networks list is shown
      @Override
      public final void openNetworks() {
         ModuleSection section = SeeAllFragment.this.aggregatorData;
         // Unlike the other id checks in this class, this match ignores case.
         if (section == null || !"networks_series".equalsIgnoreCase(section.getId())) {
            super.openNetworks();
         }

      }
   }
}
