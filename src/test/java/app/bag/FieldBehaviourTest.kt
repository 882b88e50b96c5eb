/*
 * Checks the touch rules that clear conflicting inputs and the Done handling across several
 * screens within one running activity, switching screens with open between steps. The touch test
 * visits Slab, Rebar, Bag and Sheet Mesh in turn and asserts exact field and label texts after
 * each touch. The Done test loops over one field per screen and checks both the field's focus and
 * the keyboard state kept by the shadowed input method manager.
 */
package app.bag

import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.appcollc.rebarcalc.MainActivity
import com.appcollc.rebarcalc.R
import com.appcollc.rebarcalc.open
import com.appcollc.rebarcalc.press
import com.appcollc.rebarcalc.startApp
import com.appcollc.rebarcalc.text
import com.appcollc.rebarcalc.touch
import com.appcollc.rebarcalc.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FieldBehaviourTest {

    /**
     * Reads each id's text in argument order, so expected lists must follow the same order.
     */
    private fun MainActivity.texts(vararg ids: Int) = ids.map { text(it) }

    @Test
    fun touchingAFieldClearsWhatItConflictsWithAndResetsAShownResult() {
        val app = startApp()
        // Slab: before a result, length clears only total area; once calculated, total area
        // clears the pair, itself and the result, and thickness clears itself.
        app.type(R.id.slTotalAreaEditText to "100", R.id.slLengthEditText to "10")
        // No result is shown yet, so touching length clears total area but keeps its own 10.
        app.touch(R.id.slLengthEditText)
        assertEquals(listOf("", "10"), app.texts(R.id.slTotalAreaEditText, R.id.slLengthEditText))
        app.type(R.id.slWidthEditText to "10", R.id.slThicknessEditText to "4")
        app.press(R.id.slCalculateButton)
        // After Calculate a result is shown, so touching thickness empties it and resets the
        // volume label to its prefix.
        app.touch(R.id.slThicknessEditText)
        assertEquals(listOf("", "Cubic Yards of Concrete: "), app.texts(R.id.slThicknessEditText, R.id.slVolumeConcreteTextView))
        app.type(R.id.slTotalAreaEditText to "100")
        // A second Calculate makes sure a result is shown when total area is touched.
        app.press(R.id.slCalculateButton)
        app.touch(R.id.slTotalAreaEditText)
        assertEquals(listOf("", "", "", "Cubic Yards of Concrete: "), app.texts(R.id.slLengthEditText,
            R.id.slWidthEditText, R.id.slTotalAreaEditText, R.id.slVolumeConcreteTextView))

        // Rebar: total area always clears length and width; the lap, once calculated, resets the
        // results and clears itself.
        app.open(R.id.rebarButton)
        app.type(R.id.rbLengthEditText to "20", R.id.rbWidthEditText to "10", R.id.rbTotalAreaEditText to "200")
        // Touching total area empties the length pair yet keeps its own 200.
        app.touch(R.id.rbTotalAreaEditText)
        assertEquals(listOf("", "", "200"), app.texts(R.id.rbLengthEditText, R.id.rbWidthEditText, R.id.rbTotalAreaEditText))
        app.type(R.id.rbRebarWidthCenterEditText to "12", R.id.rbLapEditText to "12")
        app.press(R.id.rbCalculateButton)
        app.touch(R.id.rbLapEditText)
        // Total area survives the lap touch; only the lap and both result labels are reset.
        assertEquals(listOf("", "Total Linear Feet: ", "20ft Lengths: ", "200"), app.texts(R.id.rbLapEditText,
            R.id.rbTotLinear, R.id.rbRebarLengthsNeeded, R.id.rbTotalAreaEditText))

        // Bag: a foot field always clears total area and the inch pair, and once a result is
        // shown also the foot pair and the labels.
        app.open(R.id.bagButton)
        app.type(R.id.bgLengthFootEditText to "10", R.id.bgWidthFootEditText to "12", R.id.bgThicknessEditText to "4")
        app.press(R.id.bgCalculateButton)
        // Total area and an inch field get values after the result so the touch can be seen
        // clearing them.
        app.type(R.id.bgTotalAreaEditText to "5", R.id.bgLengthInchEditText to "5")
        app.touch(R.id.bgWidthFootEditText)
        // Thickness keeps 4, since the width foot touch leaves it alone.
        assertEquals(listOf("", "", "", "", "4", "Bags Needed: "), app.texts(R.id.bgTotalAreaEditText, R.id.bgLengthInchEditText,
            R.id.bgLengthFootEditText, R.id.bgWidthFootEditText, R.id.bgThicknessEditText, R.id.bgBagsNeededTextView))

        // Sheet Mesh keeps no result flag: every touch resets the result; length clears total area.
        app.open(R.id.sheetMeshButton)
        app.type(R.id.smTotalAreaEditText to "100", R.id.smPercentLapEditText to "10")
        app.press(R.id.smCalculateButton)
        // Touching the lap resets the result label while the lap and total area keep their values.
        app.touch(R.id.smPercentLapEditText)
        assertEquals(listOf("10", "100", "Sheets Required: "), app.texts(R.id.smPercentLapEditText,
            R.id.smTotalAreaEditText, R.id.smSheetsRequired))
        app.type(R.id.smLengthEditText to "10")
        // The length touch empties total area; the length typed before it stays.
        app.touch(R.id.smLengthEditText)
        assertEquals(listOf("10", ""), app.texts(R.id.smLengthEditText, R.id.smTotalAreaEditText))
        // Touching total area in turn empties the length.
        app.touch(R.id.smTotalAreaEditText)
        assertEquals("", app.text(R.id.smLengthEditText))
    }

    @Test
    fun doneClearsTheFieldsFocusAndHidesTheKeyboardOnEveryScreen() {
        val app = startApp()
        // Under Robolectric this manager is shadowed, so isSoftInputVisible follows the
        // showSoftInput and hide calls made on it.
        val keyboard = app.getSystemService(InputMethodManager::class.java)
        val fields = listOf(R.id.slabButton to R.id.slThicknessEditText, R.id.rebarButton to R.id.rbLapEditText,
            R.id.bagButton to R.id.bgWidthInchEditText, R.id.coreButton to R.id.coreTotalLengthFootEditText,
            R.id.rollMeshButton to R.id.rmWidthEditText, R.id.sheetMeshButton to R.id.smPercentLapEditText)
        for ((screen, id) in fields) {
            val field = app.open(screen).findViewById<EditText>(id)
            // Focus must really be taken, or the hasFocus check after Done would pass without the
            // listener doing anything.
            assertTrue(field.requestFocus())
            keyboard.showSoftInput(field, 0)
            // Calling onEditorAction on the field dispatches to the listener attached to it.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE)
            assertFalse(field.hasFocus())
            assertFalse(shadowOf(keyboard).isSoftInputVisible)
        }
    }
}
