/*
 * Passes any entry that is not a program; an entry whose refType is "program" passes only while it
 * has not ended.
 */
package com.symerex.client.connect.core.datasources

object FullBleedNotEndedProgram : (ContentData) -> Boolean {
    override fun invoke(input: ContentData) : Boolean {
        val ref_type = input.refType
        return ref_type != "program" || !input.hasEnded()
    }

}
