/*
 * Acts as the combiner of a withLatestFrom: each program is passed on unchanged, and ended
 * programs of known channels are also added to a shared per-channel map.
 */
package app.catchup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.rest.data.ProgramData;

import io.reactivex.rxjava3.functions.BiFunction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ProgramBatchCollector implements BiFunction<ContentData, Long, ContentData> {
  public final Map<String, List<ContentData>> channelPrograms;

  /**
   * The map is shared with the loader, which reads it after collection ends.
   */
  public ProgramBatchCollector(LinkedHashMap<String, List<ContentData>> catchupChannels) {
    channelPrograms = catchupChannels;
  }

  @Override
  public final ContentData apply(ContentData contentData, Long currentTime) {
    ProgramData programData = contentData.programData;
    String channelId = programData.channel_id;
    List<ContentData> programs = channelPrograms.get(channelId);
    // Programs of channels outside the current batch are skipped.
    if (programs != null) {
      // Keeps only ended programs: at current time 1000, an end time of 1000 is kept and 1001 is
      // skipped.
      if (programData.end_time <= currentTime) {
        programs.add(contentData);
      }
    }

    return contentData;
  }
}
