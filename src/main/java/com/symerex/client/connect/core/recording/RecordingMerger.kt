package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.functions.Function

/**
 * Fills each recording of the batch with the metadata of its program (matched on program id); a
 * recording without a program, or a field the program lacks, keeps its own value.
 */
class RecordingMerger(private val recordings: List<Recording>) : Function<List<ProgramData>, List<Recording>> {
    override fun apply(programs: List<ProgramData>): List<Recording> {
        val byId = programs.associateBy { it.id }
        for (rec in recordings) {
            val program = byId[rec.program_id] ?: continue
            rec.name = program.name ?: rec.name
            rec.description = program.description ?: rec.description
            rec.category = program.category ?: rec.category
            rec.genre_list = program.genre_list ?: rec.genre_list
            rec.child_protection_rating = program.child_protection_rating ?: rec.child_protection_rating
            rec.series_name = program.series_name ?: rec.series_name
            rec.shared_ref_id = program.shared_ref_id ?: rec.shared_ref_id
            rec.thumbnail_id = program.thumbnail_id ?: rec.thumbnail_id
            rec.thumbnail_formats = program.thumbnail_formats ?: rec.thumbnail_formats
        }
        return recordings
    }
}
