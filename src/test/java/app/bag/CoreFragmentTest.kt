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
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoreFragmentTest {

    @Test
    fun cubicYardsOrBagsForACore() {
        // A 12 in core 27 ft long is π·0.5²·27 = 21.206 cu ft: 0.785 cu yd, or 35.343 bags of 80#.
        val app = startApp().open(R.id.coreButton)
        app.type(R.id.coreDiameterEditText to "12", R.id.coreTotalLengthFootEditText to "27")
        app.press(R.id.coreCalculateButton)
        assertEquals("Cubic Yards of Concrete:0.785", app.text(R.id.coreBagsNeededTextView))
        app.pick(R.id.coreMixTypeSpinner, "80# (0.60 cu. ft)")
        app.press(R.id.coreCalculateButton)
        assertEquals("Bags Needed: 35.343", app.text(R.id.coreBagsNeededTextView))
        // The inch length wins over the foot length: 18 in is 1.5 ft, 0.044 cu yd.
        app.type(R.id.coreTotLengthInchEditText to "18")
        app.pick(R.id.coreMixTypeSpinner, "Bulk Concrete")
        app.press(R.id.coreCalculateButton)
        assertEquals("Cubic Yards of Concrete:0.044", app.text(R.id.coreBagsNeededTextView))
    }

    @Test
    fun metricCoreAndMissingInputs() {
        val app = startApp().useMetric().open(R.id.coreButton)
        app.press(R.id.coreCalculateButton)
        assertTrue(app.visible(R.id.coreUserInputErrorLabel))
        assertEquals("You must enter diameter and length\nas numbers to calculate", app.text(R.id.coreUserInputErrorLabel))
        app.type(R.id.coreDiameterEditText to "15")
        app.press(R.id.coreCalculateButton)
        assertTrue(app.visible(R.id.coreUserInputErrorLabel))

        // 15 cm across, 200 cm long: π·0.075²·2 = 0.035 m³, and 0.0353 / 0.0117 = 3.021 bags of 25kg.
        app.type(R.id.coreTotLengthInchEditText to "200")
        app.press(R.id.coreCalculateButton)
        assertEquals("Cubic Meters of Concrete: 0.035", app.text(R.id.coreBagsNeededTextView))
        app.pick(R.id.coreMixTypeSpinner, "25kg (11.7 L)")
        app.press(R.id.coreCalculateButton)
        assertEquals("Bags Needed: 3.021", app.text(R.id.coreBagsNeededTextView))

        // A lone decimal point is no number, in the diameter or in the length that is used.
        app.type(R.id.coreTotLengthInchEditText to ".")
        app.press(R.id.coreCalculateButton)
        assertTrue(app.visible(R.id.coreUserInputErrorLabel))
        app.type(R.id.coreTotLengthInchEditText to "200", R.id.coreDiameterEditText to ".")
        app.press(R.id.coreCalculateButton)
        assertTrue(app.visible(R.id.coreUserInputErrorLabel))
    }
}
