package mappers

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SeriesData
import io.reactivex.rxjava3.functions.Function

/**
 * Kind 1: keys the fetched series batches by series id and maps every recording, in order,
 * through [combine] with that map.
 */
class RecordingSeriesMapper(
    val kind: Int,
    val recordings: List<Recording>,
    val combine: (Recording, Map<String, SeriesData>) -> ContentData,
) : Function<List<List<SeriesData>>, Iterable<ContentData>> {

    override fun apply(batches: List<List<SeriesData>>): Iterable<ContentData> {
        val seriesMap = HashMap<String, SeriesData>()
        for (series in batches.flatten()) {
            seriesMap[series.id] = series
        }
        return recordings.map { combine(it, seriesMap) }
    }
}
