/*
 * Robolectric tests of the roll mesh screen, reached through rollMeshButton. Each test starts a
 * fresh MainActivity, fills fields through the Screens helpers, presses calculate and reads the
 * result or the error label. Rolls come from the area plus the percent lap, divided by one roll's
 * area. The input checks run in a fixed order (area, then lap, then custom roll size), and the
 * first failing check's message is the one shown.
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
class RollMeshFragmentTest {

    @Test
    fun rollsFromAreaLapAndRollSize() {
        // 10 x 50 ft with 10% lap is 550 sq ft: 550 / 750 = 0.733 rolls of 5' x 150'.
        val app = startApp().open(R.id.rollMeshButton)
        // Length and width give the area here, and the total area field stays blank.
        app.type(R.id.rmLengthEditText to "10", R.id.rmWidthEditText to "50", R.id.rmPercentLapEditText to "10")
        app.press(R.id.rmCalculateButton)
        // The quotient 0.7333… is shown rounded to three decimals.
        assertEquals("Rolls Required: 0.733", app.text(R.id.rmRollsRequired))
        // "Other" takes a custom size: 5 x 100 ft gives 550 / 500 = 1.1.
        assertFalse(app.visible(R.id.rmCustomLengthEditText))
        app.pick(R.id.rmRollSizeSpinner, "Other")
        app.type(R.id.rmCustomLengthEditText to "5", R.id.rmCustomWidthEditText to "100")
        app.press(R.id.rmCalculateButton)
        // 1.1 is shown without padding zeros, so results have at most three decimals, not always
        // three.
        assertEquals("Rolls Required: 1.1", app.text(R.id.rmRollsRequired))
    }

    @Test
    fun metricCustomSizeAndMissingInputs() {
        val app = startApp().useMetric().open(R.id.rollMeshButton)
        // Metric offers no preset sizes, so the spinner is hidden and the custom fields show from
        // the start.
        assertFalse(app.visible(R.id.rmRollSizeSpinner))
        assertTrue(app.visible(R.id.rmCustomLengthEditText))
        app.press(R.id.rmCalculateButton)
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", app.text(R.id.rmUserInputErrorLabel))
        // Total area alone passes the area check, with no length or width.
        app.type(R.id.rmTotalAreaEditText to "100")
        app.press(R.id.rmCalculateButton)
        assertEquals("You must enter amount of overlap\nbetween sheets", app.text(R.id.rmUserInputErrorLabel))
        app.type(R.id.rmPercentLapEditText to "10")
        app.press(R.id.rmCalculateButton)
        assertEquals("You must enter length and width\n for the custom sheet size", app.text(R.id.rmUserInputErrorLabel))
        assertTrue(app.visible(R.id.rmUserInputErrorLabel))

        // 100 m² with 10% lap over 2 x 25 m rolls: 110 / 50 = 2.2.
        app.type(R.id.rmCustomLengthEditText to "2", R.id.rmCustomWidthEditText to "25")
        app.press(R.id.rmCalculateButton)
        assertEquals("Rolls Required: 2.2", app.text(R.id.rmRollsRequired))
        // A successful calculation hides the error label again.
        assertFalse(app.visible(R.id.rmUserInputErrorLabel))

        // A lone decimal point is no number: its field's message is shown.
        app.type(R.id.rmCustomWidthEditText to ".")
        app.press(R.id.rmCalculateButton)
        assertEquals("You must enter length and width\n for the custom sheet size", app.text(R.id.rmUserInputErrorLabel))
        // Each step breaks one more field while the later ones stay broken, so the message moves
        // back to the earlier check, confirming the order in which fields are checked.
        app.type(R.id.rmPercentLapEditText to ".")
        app.press(R.id.rmCalculateButton)
        assertEquals("You must enter amount of overlap\nbetween sheets", app.text(R.id.rmUserInputErrorLabel))
        app.type(R.id.rmTotalAreaEditText to ".")
        app.press(R.id.rmCalculateButton)
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", app.text(R.id.rmUserInputErrorLabel))
    }
}
