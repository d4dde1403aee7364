package app.tv.rows3

import androidx.leanback.widget.ListRow
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import tilelist.ModuleSection

/**
 * Builds the rows of module screens (kind 5): one row per section, its cards drawn by the
 * presenter of the section's template, built by [EpgRowAdapter.BuildRow] (the row's cards up to
 * max_items_in_featured_row, a see-more card when the section has more and shows its footer, and
 * its title when it shows its header).
 */
class ContentRowBuilder(val kind: Int) {
    // One card presenter per row type, shared by every row this builder makes.
    private val rows = EpgRowAdapter(kind)

    fun buildRow(section: ModuleSection, entryPoint: TVRecordingEntryPoint?): ListRow =
        rows.BuildRow(section, entryPoint!!)
}
