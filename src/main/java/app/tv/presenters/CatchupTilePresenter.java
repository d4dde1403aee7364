/*
 * Binds catch-up program items to leanback program tiles, filling in a thumbnail, the air time
 * range, titles, a badge with progress, an optional recording key handler and an accessibility
 * description. The view holder looks up the tile's child views once in onCreateViewHolder, and
 * onBindViewHolder fills them from the ContentData item each time a tile is reused. The mode
 * chosen by the constructor decides whether the air time starts with the channel name. updateBadge
 * keeps a badge subscription on the tile's BadgeView, and onUnbindViewHolder unsubscribes and
 * clears it.
 */
package app.tv.presenters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.presenters.BadgePresenter;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.core.util.ImageLoadListener;
import com.symerex.client.connect.core.util.metadata.MetadataTemplate;
import com.symerex.client.connect.tv.live.presenters.ProgramTileView;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.util.StringUtils;

import app.support.utils.TimeFormatter;

import app.connect.component.ConnectComponentImpl;

import rx.Subscription;

import ui.actions.TileActionListener;

import cards.Recyclable;

/**
 * Presenter for catch up list view tile
 */
public final class CatchupTilePresenter extends Presenter {
  public final String mode;
  public final BadgePresenter badgeUpdater;
  /**
   * Applied to each new tile's metadata container in onCreateViewHolder: GONE for the default
   * constructor and INVISIBLE for the category filter one.
   */
  public int visibility = View.GONE;

  /**
   * Optional; while it is null, onBindViewHolder installs no key interceptor on the tile.
   */
  public TVRecordingEntryPoint recordingHandler;


  public CatchupTilePresenter() {
    super();
    // Compared case-insensitively in onBindViewHolder; only "categoryFilter" adds the channel name
    // to the air time.
    this.mode = "recording";
    this.badgeUpdater = new BadgePresenter();
  }


  /**
   * Presenter for category filter lists; the air time is prefixed with the channel name.
   */
  public CatchupTilePresenter(int variant) {
    super();
    this.mode = "categoryFilter";
    this.badgeUpdater = new BadgePresenter();
    // Selects category filter mode and hides the metadata container while keeping its layout
    // space.
    this.visibility = View.INVISIBLE;
  }


  /**
   * called when allocating a new presented view.
   *
   * @param parent Parent viewgroup.
   * @return a new Presented view group.
   */
  @Override
  public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
    ProgramTileView presentedView = new ProgramTileView(parent.getContext());
    CatchupTileViewHolder viewHolder = new CatchupTileViewHolder(presentedView);
    viewHolder.metadataContainer.setVisibility(visibility);
    presentedView.setOnFocusChangeListener(new TileFocusChangeListener(this, viewHolder, 0));
    return viewHolder;
  }


  @Override
  public final void onBindViewHolder(Presenter.ViewHolder baseHolder, Object baseItem) {
    CatchupTileViewHolder catchupHolder = (CatchupTileViewHolder)baseHolder;
    ContentData item = (ContentData)baseItem;
    ProgramTileView presentedView = (ProgramTileView)baseHolder.view;

    // Set back to visible on every bind because tiles are reused; the same view is handed to the
    // image load listener below.
    catchupHolder.placeholderInfo.setVisibility(View.VISIBLE);
    View itemView = baseHolder.view;
    if (itemView instanceof Recyclable) {
      ((Recyclable)itemView).hideSelection();
    }

    FrescoImage.Builder imageBuilder = new FrescoImage.Builder(catchupHolder.thumbnail);
    imageBuilder.setFromImageData(TimeFormatter.getThumbnailOrDefault(item));
    imageBuilder.setPixelDimensions(R.dimen.tv_catchup_tile_width,
        R.dimen.tv_catchup_tile_height);
    imageBuilder.aspect = FrescoImage.ImageAspect.WALLPAPER;
    ImageLoadListener listener = new ImageLoadListener(catchupHolder.placeholderInfo, false);
    imageBuilder.listener = listener;
    imageBuilder.apply();

    // Program times are in seconds and are multiplied by 1000 below, so a start of 1600 becomes
    // 1600000 ms for formatTimeRange.
    long startTime = item.programData.start_time;
    long endTime = item.programData.end_time;

    String originalAirtime;
    EpgChannel channel;
    // The channel prefix is added only in category filter mode and only when the EPG repository
    // finds the channel; a channel named News gives "News " followed by the time range, and in
    // every other case the range stands alone.
    if ("categoryFilter".equalsIgnoreCase(mode)
        && (channel = AppManager.mainController.getEpgRepository()
            .getChannelById(item.programData.channel_id)) != null) {
      originalAirtime = channel.name + " ";
    } else {
      originalAirtime = "";
    }
    String airtime = originalAirtime
        + TimeFormatter.formatTimeRange(startTime * 1000L, endTime * 1000L);
    catchupHolder.airTime.setText(airtime);

    ProgramData programData = item.programData;
    String title;
    String accessibleEpisode;

    // A null genre list falls through to the episode layout; movies show the name as the title and
    // the year in place of the episode text.
    if (item.getGenres() != null && item.getGenres().contains("movies")) {
      catchupHolder.placeholderInfo.setText(programData.name);
      catchupHolder.programTitle.setText(programData.year);
      title = programData.name;
      accessibleEpisode = MetadataTemplate.format(item, "{year}");
    } else {
      catchupHolder.placeholderInfo.setText(item.getSubtitle());
      catchupHolder.programTitle.setText(MetadataTemplate.format(item, "{season_and_episode} - {title}"));
      title = item.getSubtitle();
      accessibleEpisode = MetadataTemplate.format(item, "{season_and_episode_accessibility} - {title}");
    }

    catchupHolder.seriesTitle.setText(title + ClientUtils.getLanguageCode(item));

    updateBadge(item, baseHolder);

    if (recordingHandler != null) {
      recordingHandler.setupKeyInterceptor(
          presentedView, item, new TileActionListener(this, item, catchupHolder));
    }

    // With announcements enabled, the description is built from the displayed texts; otherwise the
    // content id is used.
    if (AppManager.mainController.getVoiceOver().isAnnounceEnabled()) {
      CharSequence airTime = catchupHolder.airTime.getText();
      // Every hyphen in the displayed air time, including any in a channel name prefix, is
      // replaced by the localized word for "to", so the range is read aloud as a span.
      String accessibilityTime = airTime.toString().replace("-",
          ((ConnectComponentImpl)AppManager.component).getNetworkConfig().getResolvedString(R.string.accessibility_to));
      String description = StringUtils.formatEach("{}",
          catchupHolder.seriesTitle.getText().toString(),
          accessibleEpisode,
          accessibilityTime);
      itemView.setContentDescription(description);
    } else {
      itemView.setContentDescription(item.contentId);
    }
  }


  @Override
  public final void onUnbindViewHolder(Presenter.ViewHolder baseHolder) {
    // release the badge update subscription of the unbound view
    ProgramTileView tileView = (ProgramTileView)baseHolder.view;
    BadgeView badgeView = tileView.getBadgeView();
    // The subscription is null when updateBadge never ran for this tile; clearing it afterward
    // keeps a second unbind from unsubscribing again.
    if (badgeView.badgeUpdateSubscription != null) {
      badgeView.badgeUpdateSubscription.unsubscribe();
    }
    badgeView.badgeUpdateSubscription = null;
  }


  public final void updateBadge(ContentData item, Presenter.ViewHolder baseHolder) {
    ProgramTileView presentedView = (ProgramTileView)baseHolder.view;
    BadgeView badgeView = presentedView.getBadgeView();
    Subscription subscription = this.badgeUpdater.bindView(
        badgeView, ((CatchupTileViewHolder)baseHolder).progressBar, item, false, baseHolder.view);
    // Kept on the badge view so onUnbindViewHolder can release it when the tile is unbound.
    badgeView.badgeUpdateSubscription = subscription;
  }


  /**
   * View holder that has views for all the components in the program tile view.
   */
  public final class CatchupTileViewHolder extends Presenter.ViewHolder {

    public final ViewGroup metadataContainer;

    public final TextView seriesTitle;
    public final TextView programTitle;
    public final TextView airTime;
    public final TextView placeholderInfo;
    public final SimpleDraweeView thumbnail;
    public final ProgressBar progressBar;

    /**
     * Child views are looked up once here so that binds do not repeat findViewById; an id missing
     * from the tile layout leaves that field null.
     */
    public CatchupTileViewHolder(ProgramTileView view) {
      super(view);
      metadataContainer = (ViewGroup)view.findViewById(R.id.catchupMetadataContainer);
      thumbnail = (SimpleDraweeView)view.findViewById(R.id.content_thumbnail);
      seriesTitle = (TextView)view.findViewById(R.id.seriesTitleText);
      programTitle = (TextView)view.findViewById(R.id.programTitleText);
      airTime = (TextView)view.findViewById(R.id.airTimeText);
      placeholderInfo = (TextView)view.findViewById(R.id.image_placeholder_info);
      progressBar = (ProgressBar)view.findViewById(R.id.playback_status_progressbar);
    }
  }
}
