/*
 * Drives the bag screen under Robolectric through shared helpers that start the activity, open a
 * screen, type into fields, pick spinner items, press buttons and read texts. Each test fills
 * inputs, presses Calculate and compares the shown text of the result and error labels, so any
 * change to their wording or rounding breaks these tests.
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BagFragmentTest {

    /**
     * Bags label first, volume label second, the order every expected list follows.
     */
    private fun results(app: MainActivity) = listOf(app.text(R.id.bgBagsNeededTextView), app.text(R.id.bgVolumeConcreteTextView))

    @Test
    fun bagsAndCubicFeetFromFeet() {
        // 10 x 12 ft at 4 in is 40 cu ft, and 40 / 0.60 = 66.667 bags of 80#.
        val app = startApp().open(R.id.bagButton)
        app.type(R.id.bgLengthFootEditText to "10", R.id.bgWidthFootEditText to "12", R.id.bgThicknessEditText to "4")
        // The item is matched by its visible text, so renaming the spinner entry breaks this step.
        app.pick(R.id.bgBagSizeSpinner, "80# (0.60 cu. ft)")
        app.press(R.id.bgCalculateButton)
        assertEquals(listOf("Bags Needed: 66.667", "Cubic Feet Needed: 40.0"), results(app))
        // A successful calculation leaves the error label hidden.
        assertFalse(app.visible(R.id.bgUserInputErrorLabel))
    }

    @Test
    fun areaFromInchesOrTotalAreaAndLitersInMetric() {
        val app = startApp().open(R.id.bagButton)
        // 120 x 144 in is 120 sq ft, as is a total area of 120.
        app.type(R.id.bgLengthInchEditText to "120", R.id.bgWidthInchEditText to "144", R.id.bgThicknessEditText to "4")
        app.pick(R.id.bgBagSizeSpinner, "80# (0.60 cu. ft)")
        app.press(R.id.bgCalculateButton)
        assertEquals(listOf("Bags Needed: 66.667", "Cubic Feet Needed: 40.0"), results(app))
        // Typing empty strings clears the inch pair, leaving total area as the only area input;
        // 120 sq ft at 4 in is again 40 cu ft, so the labels match the first result.
        app.type(R.id.bgLengthInchEditText to "", R.id.bgWidthInchEditText to "", R.id.bgTotalAreaEditText to "120")
        app.press(R.id.bgCalculateButton)
        assertEquals(listOf("Bags Needed: 66.667", "Cubic Feet Needed: 40.0"), results(app))

        // 300 x 400 cm is 12 m²; at 10 cm that is 1.2 m³, 1200 L, and 1.2 / 0.0117 = 102.564 bags.
        val metric = startApp().useMetric().open(R.id.bagButton)
        // No bag size is picked in metric, so the expected 102.564 depends on the spinner's
        // default metric item dividing by 0.0117.
        assertEquals("cm", metric.text(R.id.bgThicknessUnit))
        metric.type(R.id.bgLengthInchEditText to "300", R.id.bgWidthInchEditText to "400", R.id.bgThicknessEditText to "10")
        metric.press(R.id.bgCalculateButton)
        // In metric the volume label switches to liters: 1.2 m³ × 1000 = 1200.0.
        assertEquals(listOf("Bags Needed: 102.564", "Liters Needed: 1200.0"), results(metric))
    }

    @Test
    fun missingDimensionsOrThicknessShowTheirMessages() {
        val app = startApp().open(R.id.bagButton)
        app.type(R.id.bgThicknessEditText to "4")
        app.press(R.id.bgCalculateButton)
        // Thickness alone is not enough; with no area the area message is shown.
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", app.text(R.id.bgUserInputErrorLabel))
        app.type(R.id.bgLengthFootEditText to "10")
        app.press(R.id.bgCalculateButton)
        // One foot dimension without the other still counts as a missing area.
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", app.text(R.id.bgUserInputErrorLabel))
        app.type(R.id.bgWidthFootEditText to "12", R.id.bgThicknessEditText to "")
        app.press(R.id.bgCalculateButton)
        assertEquals("You must enter thickness as a number\nwith only one decimal point", app.text(R.id.bgUserInputErrorLabel))
        // A rejected calculation leaves the bags label at its bare prefix.
        assertEquals("Bags Needed: ", app.text(R.id.bgBagsNeededTextView))
        // A lone decimal point is no number.
        app.type(R.id.bgThicknessEditText to ".")
        app.press(R.id.bgCalculateButton)
        assertEquals("You must enter thickness as a number\nwith only one decimal point", app.text(R.id.bgUserInputErrorLabel))
        // Thickness is valid again but the foot length is a lone point, so the area message
        // returns even though the width holds 12.
        app.type(R.id.bgThicknessEditText to "4", R.id.bgLengthFootEditText to ".")
        app.press(R.id.bgCalculateButton)
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate", app.text(R.id.bgUserInputErrorLabel))
    }
}
