package app.catchup;

import androidx.leanback.widget.a0_2;

import com.symerex.client.connect.core.epg.EpgChannel;

public final class ProgramItem extends a0_2 {

  public final EpgChannel epgChannel;
  public final CatchupPager pager;

  /**
   * The row argument is not stored.
   */
  public ProgramItem(EpgChannel ch,
      int row,
      CatchupPager pager) {
    // The pager's adapter backs this row's items.
    super(pager.adapter);
    this.epgChannel = ch;
    this.pager = pager;
  }
}
