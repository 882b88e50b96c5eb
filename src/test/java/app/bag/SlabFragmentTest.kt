/*
 * Robolectric tests of the slab screen, which MainActivity shows on start. They cover concrete
 * volume from area and thickness, in cubic yards for English units or cubic meters for Metric. A
 * blank or non-numeric thickness becomes 4, each calculation logs an analytics event, and a
 * missing area shows an error.
 */
package app.bag

import com.appcollc.rebarcalc.R
import com.appcollc.rebarcalc.press
import com.appcollc.rebarcalc.startApp
import com.appcollc.rebarcalc.text
import com.appcollc.rebarcalc.type
import com.appcollc.rebarcalc.useMetric
import com.appcollc.rebarcalc.open
import com.appcollc.rebarcalc.visible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SlabFragmentTest {

    @Test
    fun cubicYardsFromLengthAndWidthWithBlankThicknessTakenAsFour() {
        // No open call is needed, because the slab screen already shows after start.
        val app = startApp()
        app.type(R.id.slLengthEditText to "10", R.id.slWidthEditText to "10")
        app.press(R.id.slCalculateButton)
        // The blank thickness is written back into its field as 4.0.
        assertEquals("4.0", app.text(R.id.slThicknessEditText))
        // 100 sq ft at 4 in is 100 × 4/12 ÷ 27 = 1.2346 cubic yards, shown as 1.235.
        assertEquals("Cubic Yards of Concrete: 1.235", app.text(R.id.slVolumeConcreteTextView))
        // logEvent writes the event name to the Android log under the tag FirebaseAnalytics, which
        // ShadowLog records.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "CalculateSlab" })
    }

    @Test
    fun cubicMetersInMetricAndMessageForMissingArea() {
        // useMetric leaves the More screen showing, so the slab screen is opened again.
        val app = startApp().useMetric().open(R.id.slabButton)
        assertEquals("m", app.text(R.id.slLengthUnit))
        assertEquals("cm", app.text(R.id.slThicknessUnit))
        app.press(R.id.slCalculateButton)
        assertTrue(app.visible(R.id.slUserInputErrorLabel))
        assertEquals("You must enter length and width or\nsquare footage as numbers to calculate",
            app.text(R.id.slUserInputErrorLabel))

        app.type(R.id.slTotalAreaEditText to "100", R.id.slThicknessEditText to "4")
        app.press(R.id.slCalculateButton)
        // 100 m² at 4 cm is 100 × 0.04 = 4.0 m³.
        assertEquals("Cubic Meters of Concrete: 4.0", app.text(R.id.slVolumeConcreteTextView))
        assertTrue(!app.visible(R.id.slUserInputErrorLabel))

        // A lone decimal point is no number: as an area it is an error, as a thickness the default.
        app.type(R.id.slTotalAreaEditText to ".")
        app.press(R.id.slCalculateButton)
        assertTrue(app.visible(R.id.slUserInputErrorLabel))
        app.type(R.id.slTotalAreaEditText to "100", R.id.slThicknessEditText to ".")
        app.press(R.id.slCalculateButton)
        // The lone point is replaced by the default 4.0, giving the same volume as before.
        assertEquals("4.0", app.text(R.id.slThicknessEditText))
        assertEquals("Cubic Meters of Concrete: 4.0", app.text(R.id.slVolumeConcreteTextView))
    }
}
