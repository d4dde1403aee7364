/*
 * A leanback list row that shows its pager's adapter and carries the channel it belongs to, so
 * focus code can find rows by channel.
 */
package app.catchup;

import androidx.leanback.widget.ListRow;

import com.symerex.client.connect.core.epg.EpgChannel;

public final class ProgramItem extends ListRow {

  public final EpgChannel epgChannel;
  public final CatchupPager pager;

  public ProgramItem(EpgChannel ch,
      int row,
      CatchupPager pager) {
    super(pager.adapter);
    this.epgChannel = ch;
    this.pager = pager;
  }
}
