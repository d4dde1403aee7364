/*
 * Builds a six-digit PinEntryView at xhdpi and records what its onDraw asks of a canvas: one
 * underline per digit slot, and one glyph only for each digit typed.
 */
package com.symerex.client.connect.mobile.widget

import android.graphics.Canvas
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class PinEntryViewTest {

    @Test
    fun drawsOneCellPerPinDigitAndAMaskOnlyForTypedDigits() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxLength, "6").build()
        val view = PinEntryView(RuntimeEnvironment.getApplication(), attrs)
        assertEquals("●●●●●●", view.maskText)
        assertEquals(40f, view.cellSpacing)
        assertFalse(view.customSelectionActionModeCallback.onCreateActionMode(null, null))

        view.setText("12")
        // Across 440 pixels, six cells and five 40-pixel gaps leave 40 pixels a cell, so the cells
        // start at 0, 80, …, 400.
        view.layout(0, 0, 440, 100)
        val lines = ArrayList<Float>()
        var glyphs = 0
        // The canvas only counts calls, drawing nothing.
        view.onDraw(object : Canvas() {
            override fun drawLine(x0: Float, y0: Float, x1: Float, y1: Float, paint: Paint) { lines.add(x0) }
            override fun drawText(text: String, start: Int, end: Int, x: Float, y: Float, paint: Paint) { glyphs++ }
        })
        assertEquals(listOf(0f, 80f, 160f, 240f, 320f, 400f), lines)
        assertEquals(2, glyphs)
    }
}
