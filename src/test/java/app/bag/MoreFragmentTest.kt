/*
 * Exercises the More screen's unit toggles and metric standard spinner, checking each change in
 * three places: the saved preferences, the activity's live values and what other screens show
 * afterwards. A second startApp in the same test reads the saved preferences back, which shows
 * that the choice outlives the activity that made it.
 */
package app.bag

import android.content.Context
import android.widget.Spinner
import android.widget.ToggleButton
import com.appcollc.rebarcalc.MainActivity
import com.appcollc.rebarcalc.R
import com.appcollc.rebarcalc.open
import com.appcollc.rebarcalc.pick
import com.appcollc.rebarcalc.press
import com.appcollc.rebarcalc.startApp
import com.appcollc.rebarcalc.text
import com.appcollc.rebarcalc.visible
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MoreFragmentTest {

    private fun MainActivity.checked(id: Int) = findViewById<ToggleButton>(id).isChecked
    /**
     * Reads the preference file MainActivity reads at startup; null when the key was never
     * written.
     */
    private fun MainActivity.saved(key: Int) =
        getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).getString(getString(key), null)

    @Test
    fun unitsAndStandardAreSavedFollowedByTheScreensAndKeptOnRestart() {
        val app = startApp().open(R.id.moreButton)
        assertTrue(app.checked(R.id.englishToggleButton))
        // English is checked at first and the standard spinner stays hidden until metric is
        // chosen.
        assertFalse(app.visible(R.id.metricStandardSpinner))

        app.press(R.id.metricToggleButton)
        assertFalse(app.checked(R.id.englishToggleButton))
        assertTrue(app.visible(R.id.metricStandardSpinner))
        assertEquals("Metric", app.saved(R.string.UNIT_SYSTEM))
        assertEquals("Metric", app.unitSystem.value)
        // Switching to metric also logs a MetricUnits event under the FirebaseAnalytics tag, which
        // ShadowLog captures.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg == "MetricUnits" })
        app.pick(R.id.metricStandardSpinner, "Canada")
        assertEquals("Canada", app.saved(R.string.METRIC_STANDARD))
        assertEquals("Canada", app.metricStandard.value)

        app.open(R.id.rebarButton)
        assertEquals("m", app.text(R.id.rbLengthUnit))
        // With the Canada standard the rebar size spinner starts on 10M.
        assertEquals("10M (11.3 mm)", app.findViewById<Spinner>(R.id.rbRebarSizeSpinner).selectedItem)
        app.open(R.id.slabButton)
        assertEquals("m2", app.text(R.id.slTotalAreaUnit))

        val restarted = startApp()
        // The new activity restores both values in onCreate, before any screen is opened.
        assertEquals("Metric", restarted.unitSystem.value)
        assertEquals("Canada", restarted.metricStandard.value)
        restarted.open(R.id.moreButton)
        assertTrue(restarted.checked(R.id.metricToggleButton))
        assertEquals("Canada", restarted.findViewById<Spinner>(R.id.metricStandardSpinner).selectedItem)

        // Unchecking the only checked toggle checks it again; checking English goes back.
        restarted.press(R.id.metricToggleButton)
        assertTrue(restarted.checked(R.id.metricToggleButton))
        restarted.press(R.id.englishToggleButton)
        assertFalse(restarted.checked(R.id.metricToggleButton))
        assertFalse(restarted.visible(R.id.metricStandardSpinner))
        // Going back to English is saved and hides the spinner; the saved Canada standard is not
        // asserted here.
        assertEquals("English", restarted.saved(R.string.UNIT_SYSTEM))
        assertEquals("English", restarted.unitSystem.value)
    }
}
