/*
 * Checks MacroRegistry.replaceMacrosAll: known macros take their put values, and a dollar sign and
 * a backslash stay literal. Any other bracketed token, even one that was put, becomes empty, and
 * null gives an empty list.
 */
package com.symerex.client.connect.tv.hpt.util

import org.junit.Assert.assertEquals
import org.junit.Test

class MacroRegistryTest {

    @Test
    fun replacesKnownMacrosAndDropsTheRest() {
        val registry = MacroRegistry()
        registry.putReplacement("[TILE_POSITION]", "3")
        registry.putReplacement("[CTA]", "a\$1\\b")
        registry.putReplacement("[NOT_A_MACRO]", "x")

        assertEquals(
            listOf("https://ads.test/e?pos=3&cta=a\$1\\b&err=&u="),
            registry.replaceMacrosAll(listOf("https://ads.test/e?pos=[TILE_POSITION]&cta=[CTA]&err=[ERROR_CODE]&u=[NOT_A_MACRO]"))
        )
        assertEquals(emptyList<String>(), registry.replaceMacrosAll(null))
    }
}
