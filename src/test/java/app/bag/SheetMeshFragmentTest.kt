/*
 * Robolectric tests of the sheet mesh screen, reached through sheetMeshButton, in English and
 * Metric units. Each test types into a fresh MainActivity, presses calculate and checks either the
 * sheets required or the error label. Sheets required is the area plus the percent lap, over one
 * sheet's area. Missing inputs are reported in the order area, lap, custom size, and the first
 * failing check wins.
 */
package app.bag

import com.appcollc.rebarcalc.R
import com.appcollc.rebarcalc.open
import com.appcollc.rebarcalc.pick
import com.appcollc.rebarcalc.press
import com.appcollc.rebarcalc.startApp
import com.appcollc.rebarcalc.text
import com.appcollc.rebarcalc.type
import com.appcollc.rebarcalc.useMetric
import com.appcollc.rebarcalc.visible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SheetMeshFragmentTest {

    @Test
    fun sheetsFromAreaLapAndSheetSize() {
        // 100 sq ft with 10% lap is 110: 110 / 32 = 3.4375, shown as 3.438 sheets of 4' x 8'.
        val app = startApp().open(R.id.sheetMeshButton)
        // The area unit label follows the unit system: ft2 here, m2 in Metric.
        assertEquals("ft2", app.text(R.id.smTotAreaUnit))
        app.type(R.id.smTotalAreaEditText to "100", R.id.smPercentLapEditText to "10")
        // The preset is picked explicitly, so the test does not rest on the spinner's default
        // item.
        app.pick(R.id.smSheetSizeSpinner, "4' x 8'")
        app.press(R.id.smCalculateButton)
        assertEquals("Sheets Required: 3.438", app.text(R.id.smSheetsRequired))
        // "Other" takes a custom size: 5 x 10 ft gives 110 / 50 = 2.2.
        app.pick(R.id.smSheetSizeSpinner, "Other")
        // Choosing Other shows the custom size fields.
        assertTrue(app.visible(R.id.smCustomLengthEditText))
        // Area and lap are still filled from above, so only the empty custom size fails.
        app.press(R.id.smCalculateButton)
        assertEquals("You must enter length and width\n for the custom sheet size", app.text(R.id.smUserInputErrorLabel))
        app.type(R.id.smCustomLengthEditText to "5", R.id.smCustomWidthEditText to "10")
        app.press(R.id.smCalculateButton)
        assertEquals("Sheets Required: 2.2", app.text(R.id.smSheetsRequired))
    }

    @Test
    fun metricCustomSizeAndMissingInputs() {
        val app = startApp().useMetric().open(R.id.sheetMeshButton)
        assertEquals("m2", app.text(R.id.smTotAreaUnit))
        // In Metric the preset spinner is hidden, leaving only the custom size.
        assertFalse(app.visible(R.id.smSheetSizeSpinner))
        // Width without length does not count as an area, so the area message is shown.
        app.type(R.id.smWidthEditText to "10")
        app.press(R.id.smCalculateButton)
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", app.text(R.id.smUserInputErrorLabel))
        // Length and width together now pass the area check: 10 × 10 = 100 m².
        app.type(R.id.smLengthEditText to "10")
        app.press(R.id.smCalculateButton)
        assertEquals("You must enter amount of overlap\nbetween sheets", app.text(R.id.smUserInputErrorLabel))
        app.type(R.id.smPercentLapEditText to "10")
        app.press(R.id.smCalculateButton)
        assertEquals("You must enter length and width\n for the custom sheet size", app.text(R.id.smUserInputErrorLabel))

        // 10 x 10 m with 10% lap over 2 x 3 m sheets: 110 / 6 = 18.333.
        app.type(R.id.smCustomLengthEditText to "2", R.id.smCustomWidthEditText to "3")
        app.press(R.id.smCalculateButton)
        assertEquals("Sheets Required: 18.333", app.text(R.id.smSheetsRequired))
        // Success hides the error label.
        assertFalse(app.visible(R.id.smUserInputErrorLabel))

        // A lone decimal point is no number: its field's message is shown.
        app.type(R.id.smCustomWidthEditText to ".")
        app.press(R.id.smCalculateButton)
        assertEquals("You must enter length and width\n for the custom sheet size", app.text(R.id.smUserInputErrorLabel))
        // The custom width is still broken, yet the lap message is shown, so lap is checked before
        // custom size.
        app.type(R.id.smPercentLapEditText to ".")
        app.press(R.id.smCalculateButton)
        assertEquals("You must enter amount of overlap\nbetween sheets", app.text(R.id.smUserInputErrorLabel))
        // Length is broken here rather than total area, and that also fails the area check, since
        // width alone is not enough.
        app.type(R.id.smLengthEditText to ".")
        app.press(R.id.smCalculateButton)
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", app.text(R.id.smUserInputErrorLabel))
    }
}
