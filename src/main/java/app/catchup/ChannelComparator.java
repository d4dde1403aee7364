/*
 * Orders program rows by their channels, turning each row's channel into ContentData and handing
 * both to the shared ComparatorFactory.
 */
package app.catchup;

import java.util.Comparator;

import com.symerex.client.connect.core.datasources.ContentDataFactory;

import sorting.ComparatorFactory;

public final class ChannelComparator implements Comparator<ProgramItem> {
  public final ComparatorFactory epgSorter;

  public ChannelComparator(ComparatorFactory epgSorter) {
    this.epgSorter = epgSorter;
  }

  @Override public final int compare(ProgramItem o1, ProgramItem o2) {
    // Converts both channels afresh on every comparison.
    return epgSorter.compare(ContentDataFactory.fromChannel(o1.epgChannel), ContentDataFactory.fromChannel(o2.epgChannel));
  }
}
