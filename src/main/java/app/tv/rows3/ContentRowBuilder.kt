package app.tv.rows3

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import app.tv.rows2.CarouselRowBuilder
import app.ui.rows.ContentTypeMapper
import com.symerex.client.connect.tv.settings.recording.TVRecordingEntryPoint
import tilelist.ModuleSection

/**
 * Builds the rows of module screens (kind 5): one row per section, its cards drawn by the
 * presenter of the section's template.
 */
class ContentRowBuilder(val kind: Int) {
    // One card presenter per row type, shared by every row this builder makes.
    private val presenters = CarouselRowBuilder(2)

    fun buildRow(section: ModuleSection, entryPoint: TVRecordingEntryPoint?): ListRow {
        val adapter = ArrayObjectAdapter(presenters.getOrCreateRowCache(ContentTypeMapper.getRowType(section.templateId), entryPoint))
        section.items?.forEach { adapter.add(it) }
        val header = if (section.hasTitle) HeaderItem(0, section.displayTitle) else null
        return ListRow(header, adapter)
    }
}
