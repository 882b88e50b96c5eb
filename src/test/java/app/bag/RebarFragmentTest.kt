/*
 * Covers the rebar screen's arithmetic for square and rectangle grids, stock and custom stick
 * lengths, both metric standards, and the order in which its input messages appear. Each test
 * types inputs, presses Calculate and compares three labels: total run, stick count and weight,
 * whose prefixes change with the unit system and the stick length. The expected numbers follow one
 * chain: bars per direction from spacing, run from bars times span, sticks from run over stick
 * length minus lap, shown length from sticks times stick length, and weight from that length times
 * a per-length weight.
 */
package app.bag

import com.appcollc.rebarcalc.MainActivity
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
class RebarFragmentTest {

    /**
     * Run, stick count and weight labels, in that order.
     */
    private fun results(app: MainActivity) =
        listOf(app.text(R.id.rbTotLinear), app.text(R.id.rbRebarLengthsNeeded), app.text(R.id.rbTonsRebarNeeded))

    @Test
    fun feetLengthsAndTonsForASquareGrid() {
        // 20 x 10 ft at 12 in on center: 20 and 10 bars, 400 ft of run; 20 ft sticks with a 12 in
        // lap give 400 / 19 = 21.053 lengths, 421.053 ft, and 421.053 * 0.668 / 2000 = 0.141 tons.
        val app = startApp().open(R.id.rebarButton)
        // Length and width are in feet while spacing and lap are in inches; the 12 in lap is taken
        // off each stick as 1 ft.
        app.type(R.id.rbLengthEditText to "20", R.id.rbWidthEditText to "10",
            R.id.rbRebarWidthCenterEditText to "12", R.id.rbLapEditText to "12")
        app.pick(R.id.rbRebarSizeSpinner, "#4 (1/2\")")
        app.press(R.id.rbCalculateButton)
        // The shown linear feet are sticks times stick length (21.053 × 20 = 421.053), not the raw
        // 400 ft of run; 0.668 is the #4 weight per foot and 2000 turns pounds into tons.
        assertEquals(listOf("Total Linear Feet: 421.053 ft", "20ft Lengths: 21.053", "Tons of Rebar: 0.141"), results(app))
    }

    @Test
    fun rectangleGridAndCustomStickLength() {
        val app = startApp().open(R.id.rebarButton)
        app.type(R.id.rbLengthEditText to "20", R.id.rbWidthEditText to "10",
            R.id.rbRebarWidthCenterEditText to "12", R.id.rbLapEditText to "12")
        app.pick(R.id.rbRebarSizeSpinner, "#4 (1/2\")")

        // The switch shows the length on-center field: 24 in across the length gives 10 bars,
        // 12 in across the width 10 bars, so 10 * 10 + 20 * 10 = 300 ft of run.
        assertFalse(app.visible(R.id.rbRebarLengthCenterEditText))
        app.press(R.id.rbSquareRectangleToggle)
        // The toggle shows the length spacing field and relabels the existing spacing field as the
        // width spacing.
        assertTrue(app.visible(R.id.rbRebarLengthCenterEditText))
        assertEquals("Width On Center", app.text(R.id.rbRebarWidthCenterTextView))
        app.type(R.id.rbRebarLengthCenterEditText to "24")
        app.press(R.id.rbCalculateButton)
        // 300 / 19 = 15.789 sticks, 15.789 × 20 = 315.789 ft, and 315.789 × 0.668 / 2000 = 0.105
        // tons.
        assertEquals(listOf("Total Linear Feet: 315.789 ft", "20ft Lengths: 15.789", "Tons of Rebar: 0.105"), results(app))

        // Back to square, with "Other" and a custom 30 ft stick: 400 / 29 = 13.793 lengths.
        app.press(R.id.rbSquareRectangleToggle)
        // Back in square mode the 24 in length spacing is no longer used, so the run returns to
        // 400 ft.
        assertFalse(app.visible(R.id.rbCustomLengthEditText))
        app.pick(R.id.rbRebarLengthSpinner, "Other")
        assertTrue(app.visible(R.id.rbCustomLengthEditText))
        app.type(R.id.rbCustomLengthEditText to "30")
        app.press(R.id.rbCalculateButton)
        // The stick count prefix follows the custom length; 13.793 × 30 = 413.793 ft and 413.793 ×
        // 0.668 / 2000 = 0.138 tons.
        assertEquals(listOf("Total Linear Feet: 413.793 ft", "30ft Lengths: 13.793", "Tons of Rebar: 0.138"), results(app))
    }

    @Test
    fun metricOnCenterIsInCentimetersAndWeightsFollowTheStandard() {
        // 10 x 10 m at 30 cm on center: 33.333 bars each way, 666.667 m of run; 8 m sticks with a
        // 40 cm lap give 666.667 / 7.6 = 87.719 lengths and 701.754 m.
        val europe = startApp().useMetric("Europe").open(R.id.rebarButton)
        // Metric spacing and lap are in centimeters while length and width are in meters; bar
        // counts are not rounded, so 10 / 0.3 gives 33.333.
        assertEquals("cm", europe.text(R.id.rbRebarWidthCenterUnit))
        europe.type(R.id.rbLengthEditText to "10", R.id.rbWidthEditText to "10",
            R.id.rbRebarWidthCenterEditText to "30", R.id.rbLapEditText to "40")
        europe.press(R.id.rbCalculateButton)
        // First Europe size, 6 mm at 0.222 kg/m: 701.754 * 0.222 / 1000 = 0.156 tonnes.
        assertEquals(listOf("Total Linear Meters: 701.754 m", "8m Lengths: 87.719", "Tonnes of Rebar: 0.156"), results(europe))

        // Same inputs under the Canada standard: only the weight per meter differs, so run and
        // stick count match the Europe result.
        val canada = startApp().useMetric("Canada").open(R.id.rebarButton)
        canada.type(R.id.rbLengthEditText to "10", R.id.rbWidthEditText to "10",
            R.id.rbRebarWidthCenterEditText to "30", R.id.rbLapEditText to "40")
        canada.press(R.id.rbCalculateButton)
        // First Canada size, 10M at 0.785 kg/m: 701.754 * 0.785 / 1000 = 0.551 tonnes.
        assertEquals(listOf("Total Linear Meters: 701.754 m", "8m Lengths: 87.719", "Tonnes of Rebar: 0.551"), results(canada))
    }

    @Test
    fun eachMissingInputShowsItsMessageInOrder() {
        val app = startApp().open(R.id.rebarButton)
        // Presses Calculate, requires the error label to be visible and returns its text, so every
        // step checks both.
        fun message(): String {
            app.press(R.id.rbCalculateButton)
            assertTrue(app.visible(R.id.rbUserInputErrorLabel))
            return app.text(R.id.rbUserInputErrorLabel)
        }
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", message())
        app.type(R.id.rbLengthEditText to "20")
        // Length without width still counts as a missing area.
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", message())

        // Clearing length and giving total area moves the check on to the stick length.
        app.type(R.id.rbLengthEditText to "", R.id.rbTotalAreaEditText to "400")
        app.pick(R.id.rbRebarLengthSpinner, "Other")
        // Choosing Other with an empty custom field is reported before the spacing.
        assertEquals("You must enter a custom\nrebar length", message())
        app.pick(R.id.rbRebarLengthSpinner, "20 ft")
        assertEquals("You must enter the rebar on center\nas a number with one decimal point", message())
        app.type(R.id.rbRebarWidthCenterEditText to "12")
        app.press(R.id.rbSquareRectangleToggle)
        // In rectangle mode the empty length spacing gives the same message even though the width
        // spacing is filled.
        assertEquals("You must enter the rebar on center\nas a number with one decimal point", message())
        app.press(R.id.rbSquareRectangleToggle)
        // In square mode only the width spacing is needed, so the check moves on to the lap.
        assertEquals("You must enter amount of overlap\nbetween sticks of rebar", message())

        // Total area alone is taken as a square: 400 sq ft is 20 x 20 ft, 800 ft of run.
        app.type(R.id.rbLapEditText to "12")
        app.press(R.id.rbCalculateButton)
        assertFalse(app.visible(R.id.rbUserInputErrorLabel))
        // 20 bars each way of 20 ft give 800 ft of run, 800 / 19 = 42.105 sticks, and 42.105 × 20
        // = 842.105 ft.
        assertEquals("Total Linear Feet: 842.105 ft", app.text(R.id.rbTotLinear))

        // A lone decimal point is no number: its field's message is shown.
        app.type(R.id.rbLapEditText to ".")
        // Each new lone point goes into a field checked earlier than the last one, so its message
        // replaces the previous one while the later fields still hold a point.
        assertEquals("You must enter amount of overlap\nbetween sticks of rebar", message())
        app.type(R.id.rbRebarWidthCenterEditText to ".")
        assertEquals("You must enter the rebar on center\nas a number with one decimal point", message())
        app.pick(R.id.rbRebarLengthSpinner, "Other")
        app.type(R.id.rbCustomLengthEditText to ".")
        assertEquals("You must enter a custom\nrebar length", message())
        app.type(R.id.rbTotalAreaEditText to ".")
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", message())
    }
}
