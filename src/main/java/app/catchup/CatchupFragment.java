/*
 * Shows a leanback list of catchup rows, one per channel, each a horizontal strip of program
 * tiles. It keeps an inline preview, a centered empty message and analytics referrer data in step
 * with the focused tile. Row content comes from a CatchupRowLoader that refreshRows creates on
 * start or when the fragment is shown again, and the loader reports back through PreviewListener.
 * The selection listener stores the focused row's channel in selectedProgram and the focused
 * column in savedRowPosition. These two fields decide whether rows are reloaded and where
 * selectProgram and DeferredRowTask put focus.
 */
package app.catchup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.VerticalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ItemAlignmentFacet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.fortcollins.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.EpgChannel;
import com.symerex.client.connect.core.log.EventHub;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.ReferrerInfo;
import com.symerex.client.connect.core.ui.LocalizedTextView;
import com.symerex.client.connect.tv.PlaybackCallbacks;
import com.symerex.client.connect.tv.TvControllerFragment;
import com.symerex.client.connect.tv.modules.InlineInfoModule;
import com.symerex.client.connect.tv.modules.InlineModules;
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint;
import com.symerex.client.util.TimeUtils;

import app.ui.GridScrollUtils;
import app.mainmenu.ActivityHost;
import app.placeholders.LoadingItem;
import app.tv.browse2.LazySpinnerPresenter;
import app.tv.presenters.CatchupTilePresenter;

import java.util.HashMap;
import java.util.List;

public final class CatchupFragment extends RowsSupportFragment {

  public static final int LOG_TAG;

  static {
    LOG_TAG = 0;
  }

  /**
   * Last column focused inside a row, kept only when above zero. The value -1 means none was
   * saved, which makes refreshRows rebuild every row; DeferredRowTask applies the value to a row's
   * grid.
   */
  public int savedRowPosition = -1;
  public ActivityHost recordingsRepo;
  /**
   * Cast to TvControllerFragment to show and hide the spinner, so it must be one whenever rows
   * load, hide or report back.
   */
  public PlaybackCallbacks controller;
  public List<EpgChannel> channels;
  /**
   * Created lazily by refreshRows; the selection listener and findSelectedRowIndex cast every
   * entry to ProgramItem.
   */
  public ArrayObjectAdapter rows;
  public CatchupRowPresenter rowPresenter;
  public ClassPresenterSelector presenterSelector;
  public LocalizedTextView emptyMessageView;
  public InlineInfoModule previewController;
  /**
   * Channel of the focused row; passed to each new loader and used by findSelectedRowIndex to pick
   * a row.
   */
  public EpgChannel selectedProgram;
  public ContentData selectedContent;
  public Handler mainHandler;
  public CatchupRowLoader backgroundTask;
  public final GridScrollUtils visibleRowSet = GridScrollUtils.INSTANCE;
  /**
   * Filled in by the selection listener and copied into the global EventHub referrer on each
   * selection and before content is opened.
   */
  public final ReferrerInfo referrerInfo = new ReferrerInfo();
  public boolean hasPendingFocus;

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Built on each onCreate from controller and recordingsRepo as they are at that moment, but
    // only used when the presenters below are built.
    TVRecordingEntryPoint entryPoint = new TVRecordingEntryPoint(controller, recordingsRepo);


    // Presenters are built once per instance; a second onCreate on the same object keeps the
    // existing ones.
    if (rowPresenter == null) {
      CatchupRowPresenter presenter = new CatchupRowPresenter();
      rowPresenter = presenter;
      presenter.setHeaderPresenter(null);

      // Align each row on the center of its catchup row view
      ItemAlignmentFacet facet = new ItemAlignmentFacet();
      ItemAlignmentFacet.ItemAlignmentDef alignment = new ItemAlignmentFacet.ItemAlignmentDef();
      alignment.setItemAlignmentViewId(R.id.catchup_row);
      alignment.setItemAlignmentOffsetPercent(50.0F);
      facet.setAlignmentDefs(new ItemAlignmentFacet.ItemAlignmentDef[]{alignment});
      presenter.setFacet(ItemAlignmentFacet.class, facet);

      rowPresenter.channelClickListener = new android.support.v4.media.CatchupRowSelectionListener(5);

      presenterSelector = new ClassPresenterSelector();

      CatchupTilePresenter tilePresenter = new CatchupTilePresenter();
      tilePresenter.recordingHandler = entryPoint;
      presenterSelector.addClassPresenter(ContentData.class, tilePresenter);

      // The loading placeholder gets the tile-height dimension, truncated to whole pixels.
      int width = (int) getResources().getDimension(R.dimen.tv_catchup_tile_height);
      presenterSelector.addClassPresenter(LoadingItem.class, new LazySpinnerPresenter(width));
    }
    mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public final View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    View view = super.onCreateView(inflater, container, savedInstanceState);

    // The message is added to the container rather than to the returned view, so it overlays the
    // rows centered and has to be detached in onDestroyView.
    emptyMessageView = new LocalizedTextView(getContext());
    emptyMessageView.setText(getResources().getText(R.string.no_programs_available_message));
    emptyMessageView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    float textSize = getResources().getDimension(R.dimen.replay_no_programs_text_size);
    emptyMessageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    // Not focusable, so D-pad focus stays in the grid while the message shows.
    emptyMessageView.setFocusable(false);

    // Stays hidden until PreviewListener.dismissAtEmptyChannel reports that no channel has catchup
    // content.
    emptyMessageView.setVisibility(View.GONE);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    params.gravity = Gravity.CENTER;
    container.addView(emptyMessageView, params);

    return view;
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    

    VerticalGridView c = getVerticalGridView();
    if (c != null) {
      // Only the bottom padding is cleared; the other three sides keep their values.
      c.setPadding(
          c.getPaddingLeft(),
          c.getPaddingTop(),
          c.getPaddingRight(),
          0
      );

      c.setImportantForAccessibility(VerticalGridView.IMPORTANT_FOR_ACCESSIBILITY_NO);
      c.setAnimateChildLayout(false);
      // Pauses Fresco while rows scroll; onDestroyView resumes it in case the view goes away
      // mid-scroll.
      c.addOnScrollListener(new ScrollPauseListener());
    }

    // Created once per instance; CatchupRecordingCallbacks lets the inline module open content and
    // report state through this fragment.
    if (previewController == null) {
      previewController =
          InlineModules.createInlineModule(recordingsRepo, controller, new CatchupRecordingCallbacks(this));
    }

    setOnItemViewSelectedListener(new OnItemViewSelectedListener() {
      // Row position from the previous callback, -1 before the first one; compared with the new
      // position to detect a row change.
      public int lastRowPosition = -1;

      @Override
      public final void onItemSelected(
          Presenter.ViewHolder itemViewHolder,
          Object item,
          RowPresenter.ViewHolder rowViewHolder,
          Row row) {
        Row rowItem = (Row) row;

        int newPosition = getSelectedPosition();
        referrerInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.IN_APP.getValue();
        // Set before lastRowPosition is updated, so it holds the previous row's position, 1-based,
        // which is 0 on the first selection.
        referrerInfo.ReferrerRowPosition = String.valueOf(lastRowPosition + 1);

        // Row-level work runs only when the row changes, not on moves within one row. The loader
        // is told the new row, and that row's channel becomes selectedProgram, whose name becomes
        // the referrer title.
        if (lastRowPosition != newPosition) {
          EventHub.getInstance().info("b",
              "Row selected: row position {}, row {}", newPosition, rowItem);
          backgroundTask.onCountChanged(newPosition);
          selectedProgram = ((ProgramItem) rows.get(newPosition)).epgChannel;
          if (selectedProgram != null) {
            referrerInfo.ReferrerSourceTitle = selectedProgram.name;
          }
        }
        // A null item holder means no tile is selected, so the preview is not notified.
        if (itemViewHolder != null) {
          previewController.onFocusChanged();
        }

        if (item instanceof ContentData) {
          selectedContent = (ContentData) item;
        } else {
          selectedContent = null;
        }

        // The preview is moved only when it is already tied to this same content id. It is then
        // re-anchored to the focused tile's view inside the row's inline container; other tiles
        // leave it alone.
        if (selectedContent != null
            && itemViewHolder != null
            && selectedContent.contentId.equals(previewController.selectedItemId)) {
          previewController.showInlineInfoFor(
              ((CatchupRowPresenter.CatchupViewHolder) rowViewHolder).inlineContainer,
              selectedContent,
              itemViewHolder.view, null);
        }

        lastRowPosition = newPosition;

        CatchupRowPresenter.CatchupViewHolder catchupViewHolder =
            (CatchupRowPresenter.CatchupViewHolder) rowViewHolder;
        int selectedTilePosition = catchupViewHolder.getGridView().getSelectedPosition();

        // Column 0 never overwrites the saved column: focusing column 3 and then column 0 leaves
        // savedRowPosition at 3.
        if (selectedTilePosition > 0) {
          savedRowPosition = selectedTilePosition;
        }

        // 1-based tile position within the row.
        referrerInfo.ReferrerSourceListItemPosition = String.valueOf(selectedTilePosition + 1);
        EventHub.getInstance().referrerInfo.fillWith(referrerInfo);
      }

    });

    setOnItemViewClickedListener(new ItemClickListener(this, 0));
  }

  public final void refreshRows() {
    // The adapter is created and attached only on the first call; later calls reuse it.
    if (rows == null) {
      rows = new ArrayObjectAdapter(rowPresenter);
      setAdapter(rows);
    }

    // Rows are reloaded from scratch when there is no loader yet, no column has been saved or the
    // rows were cleared; otherwise the existing rows are kept and only the progress view is hidden.
    if (backgroundTask == null || savedRowPosition == -1 || rows.size() == 0) {
      ((TvControllerFragment) controller).showSpinner();
      // The loader gets the current time once, the shared rows adapter to fill, the channel to
      // focus and a fresh PreviewListener.
      backgroundTask =
          new CatchupRowLoader(
              getContext(),
              channels,
              TimeUtils.currentTime(),
              rows,
              selectedProgram,
              presenterSelector,
              new PreviewListener());
      // Loading starts at row 0.
      backgroundTask.onCountChanged(0);
    } else {

      ((TvControllerFragment) controller).hideSpinner();
    }
  }

  @Override
  public final void onDestroyView() {
    Fresco.getImagePipeline().resume();
    // The message lives in the container, which may outlive this view, so it is removed from it
    // here.
    if (emptyMessageView != null && emptyMessageView.getParent() != null) {
      ((ViewGroup) emptyMessageView.getParent()).removeView(emptyMessageView);
    }
    super.onDestroyView();
  }

  @Override
  public final void onHiddenChanged(boolean hidden) {
    if (hidden) {
      if (previewController != null && previewController.isInlineVisible()) {
        previewController.hideInlineInfo();
        previewController.clearContent();
      }
      // Clearing the rows makes the next refreshRows reload from scratch, because rows.size() is
      // then 0.
      rows.clear();
      emptyMessageView.setVisibility(View.GONE);
      ((TvControllerFragment) controller).hideSpinner();
    } else {
      refreshRows();
    }
    super.onHiddenChanged(hidden);
  }

  @Override
  public final void onStart() {
    super.onStart();
    refreshRows();
  }

  @Override
  public final void onStop() {
    super.onStop();
    // Only the loader's work is disposed; the field stays set, so onStart reloads only if
    // savedRowPosition is -1 or rows are empty.
    CatchupRowLoader task = backgroundTask;
    if (task != null) {
      task.dispose();
    }
  }

  public final void selectProgram(EpgChannel program) {
    // A null program keeps the previous selectedProgram; focus still moves to the matching row and
    // its first tile.
    if (program != null) {
      selectedProgram = program;
    }
    int position = findSelectedRowIndex();
    VerticalGridView gridView = getVerticalGridView();
    if (gridView != null) {
      gridView.requestFocus();
      gridView.setSelectedPosition(position);
      // The holder is null when that row is not bound to a view, and then only the row is
      // selected.
      ListRowPresenter.ViewHolder viewHolder = (CatchupRowPresenter.CatchupViewHolder) getRowViewHolder(position);
      if (viewHolder != null) {
        viewHolder.getGridView().setSelectedPosition(0);
      }
    }
  }

  public final int findSelectedRowIndex() {
    // selectedProgram must be set whenever rows is non-empty, because it is read on each pass.
    for (int i = 0; i < rows.size(); i++) {
      ProgramItem row = (ProgramItem) rows.get(i);

      // With a channel number, the first row whose number is higher ends the walk at the row
      // before it. For rows numbered 101, 105 and 110, target 107 gives 1, target 99 gives 0
      // through Math.max, and target 200 falls through to the last row.
      if (selectedProgram.channelNumber != -1) {
        if (row.epgChannel.channelNumber == selectedProgram.channelNumber) {
          return i;
        } else if (row.epgChannel.channelNumber > selectedProgram.channelNumber) {
          return Math.max(0, i - 1);
        }
      } else {
        // Channel number -1 switches to matching by channel id; if no id matches, the walk falls
        // through to the last row.
        if (row.epgChannel.channelId.equals(selectedProgram.channelId)) {
          return i;
        }
      }
    }

    // With no rows this returns -1.
    return rows.size() - 1;
  }

  public final void stopPreview() {
    // Does nothing when no preview is visible.
    if (previewController.isInlineVisible()) {
      previewController.focusInlineView();
      previewController.hideInlineInfo();
    }
  }

  /**
   * Callback given to each CatchupRowLoader; it reaches back into the fragment for the spinner and
   * the empty message, and through getFragment for DeferredRowTask.
   */
  public final class PreviewListener implements CatchupRowLoader.BatchListener {
    public boolean enabled = true;

    /** Gives deferred row tasks access to the owning fragment. */
    public CatchupFragment getFragment() {
      return CatchupFragment.this;
    }

    /** No channel offers catchup: the empty message is shown instead of rows. */
    @Override
    public void dismissAtEmptyChannel() {
      emptyMessageView.setVisibility(View.VISIBLE);
      ((TvControllerFragment) controller).hideSpinner();
    }

    /** A batch of count previews was added to a row, so the rows are showing: the spinner goes. */
    public void onPreviewsReady(int count) {
      ((TvControllerFragment) controller).hideSpinner();
    }
  }

}
