/*
 * Works out how many bags of concrete mix a slab needs, in English or metric units, from a
 * thickness, a chosen bag size and either length and width or a total area. onCreateView binds the
 * views and wires the calculate button. On a click, computeArea produces the area, the thickness
 * is converted to the area's unit, and the volume is rounded with roundTo. That volume is then
 * divided by the selected bag's volume, and both results go into labels, or an error message is
 * shown instead. The unit system is read from the hosting MainActivity's unitSystem value, and
 * applyUnitSystem relabels units and swaps the bag list whenever it changes.
 */
package app.bag

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.appcollc.rebarcalc.MainActivity
import com.appcollc.rebarcalc.R
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.math.round
import unnamed.EditorActionListener
import unnamed.FormClearTouchListener

class BagFragment : Fragment() {

    private lateinit var lengthFootEditText: EditText
    private lateinit var widthFootEditText: EditText
    private lateinit var lengthInchEditText: EditText
    private lateinit var widthInchEditText: EditText
    private lateinit var totalAreaEditText: EditText
    private lateinit var thicknessEditText: EditText
    private lateinit var bagSizeSpinner: Spinner
    private lateinit var userInputErrorLabel: TextView
    private lateinit var bagsNeededLabel: TextView
    private lateinit var volumeLabel: TextView
    private lateinit var lengthFootUnit: TextView
    private lateinit var widthFootUnit: TextView
    private lateinit var lengthInchUnit: TextView
    private lateinit var widthInchUnit: TextView
    private lateinit var totAreaUnit: TextView
    private lateinit var thicknessUnit: TextView
    private lateinit var calculateButton: Button
    private lateinit var mainActivity: MainActivity
    @JvmField var resultShown = false
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Keys must match the spinner's item text exactly, because the click handler looks up the
     * selected item's string here; values are bag volumes in cubic feet.
     */
    private val bagSizesEnglish: Map<String, Double> = mapOf("50# (0.43 cu. ft)" to 0.43,
        "55# (0.50 cu. ft)" to 0.50,
        "40# (0.30 cu. ft)" to 0.30,
        "60# (0.45 cu. ft)" to 0.45,
        "80# (0.60 cu. ft)" to 0.60)
    /**
     * Values are in cubic metres, so 11.7 L is stored as 0.0117, matching the m³ volume they
     * divide.
     */
    private val bagSizesMetric: Map<String, Double> = mapOf("25kg (11.7 L)" to 0.0117, "30kg (14.0 L)" to 0.0140)
    /**
     * Sentinel returned by computeArea for unusable input; the click handler compares the area
     * against it to choose the dimensions error.
     */
    private val invalidValue = -1.0
    private val emptyDimensionsMessage = "You must enter length and width or\nsquare footage as numbers to calculate"
    private val thicknessErrorMessage = "You must enter thickness as a number\nwith only one decimal point"

    /**
     * Taking the analytics instance at attach time means it exists before the view and its click
     * handler are created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        val bagFrag = inflater.inflate(R.layout.fragment_bag, container, false)
        lengthFootEditText = bagFrag.findViewById(R.id.bgLengthFootEditText)
        widthFootEditText = bagFrag.findViewById(R.id.bgWidthFootEditText)
        lengthInchEditText = bagFrag.findViewById(R.id.bgLengthInchEditText)
        widthInchEditText = bagFrag.findViewById(R.id.bgWidthInchEditText)
        totalAreaEditText = bagFrag.findViewById(R.id.bgTotalAreaEditText)
        thicknessEditText = bagFrag.findViewById(R.id.bgThicknessEditText)
        bagSizeSpinner = bagFrag.findViewById(R.id.bgBagSizeSpinner)
        userInputErrorLabel = bagFrag.findViewById(R.id.bgUserInputErrorLabel)
        bagsNeededLabel = bagFrag.findViewById(R.id.bgBagsNeededTextView)
        volumeLabel = bagFrag.findViewById(R.id.bgVolumeConcreteTextView)
        lengthFootUnit = bagFrag.findViewById(R.id.bgLengthFootUnit)
        widthFootUnit = bagFrag.findViewById(R.id.bgWidthFootUnit)
        lengthInchUnit = bagFrag.findViewById(R.id.bgLengthInchUnit)
        widthInchUnit = bagFrag.findViewById(R.id.bgWidthInchUnit)
        totAreaUnit = bagFrag.findViewById(R.id.bgTotalAreaUnit)
        thicknessUnit = bagFrag.findViewById(R.id.bgThicknessUnit)
        calculateButton = bagFrag.findViewById(R.id.bgCalculateButton)

        // The error label starts hidden and is shown only when a calculation fails validation.
        userInputErrorLabel.visibility = View.INVISIBLE

        // Each text field gets a touch listener and an editor-action listener built with a number
        // and this fragment; the spinner gets only a touch listener.
        totalAreaEditText.setOnTouchListener(FormClearTouchListener(2, this))
        totalAreaEditText.setOnEditorActionListener(EditorActionListener(2, this))

        lengthFootEditText.setOnTouchListener(FormClearTouchListener(3, this))
        lengthFootEditText.setOnEditorActionListener(EditorActionListener(3, this))

        widthFootEditText.setOnTouchListener(FormClearTouchListener(4, this))
        widthFootEditText.setOnEditorActionListener(EditorActionListener(4, this))

        lengthInchEditText.setOnTouchListener(FormClearTouchListener(5, this))
        lengthInchEditText.setOnEditorActionListener(EditorActionListener(5, this))

        widthInchEditText.setOnTouchListener(FormClearTouchListener(6, this))
        widthInchEditText.setOnEditorActionListener(EditorActionListener(0, this))

        thicknessEditText.setOnTouchListener(FormClearTouchListener(0, this))
        thicknessEditText.setOnEditorActionListener(EditorActionListener(1, this))

        bagSizeSpinner.setOnTouchListener(FormClearTouchListener(1, this))

        // The keyboard is hidden and focus cleared from every field before any input is read.
        calculateButton.setOnClickListener {
            hideKeyboard(bagFrag)
            lengthFootEditText.clearFocus()
            widthFootEditText.clearFocus()
            lengthInchEditText.clearFocus()
            widthInchEditText.clearFocus()
            totalAreaEditText.clearFocus()
            thicknessEditText.clearFocus()
            userInputErrorLabel.visibility = View.INVISIBLE

            // The if expression yields the error label's visibility: VISIBLE after setting an
            // error text, INVISIBLE after writing results, and INVISIBLE with nothing computed
            // when the unit string is neither ENGLISH nor METRIC.
            userInputErrorLabel.visibility = if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
                val area = computeArea()

                if (area == invalidValue) {
                    userInputErrorLabel.text = emptyDimensionsMessage
                    View.VISIBLE
                } else if (thicknessEditText.text.toString().trim().toDoubleOrNull() == null) {
                    userInputErrorLabel.text = thicknessErrorMessage
                    View.VISIBLE
                } else {
                    val thickness = thicknessEditText.text.toString().trim().toDouble()
                    // Thickness is in inches, so dividing by 12 gives feet; e.g. 120 ft² at 4 in
                    // gives 120 × 4/12 = 40 ft³.
                    val volumeFtCubed = area * (thickness / 12.0)
                    val roundedVolumeFt3 = roundTo(volumeFtCubed, 3)
                    // The !! throws if the spinner's text is not a key of bagSizesEnglish, for
                    // example while the metric list is still loaded.
                    val selectedBagVolume = bagSizesEnglish[bagSizeSpinner.selectedItem.toString()]!!

                    // Bags come from the already rounded volume; 40 ft³ with the 0.60 bag gives
                    // 66.666… which rounds to 66.667.
                    val roundedBagsNeeded = roundTo(roundedVolumeFt3 / selectedBagVolume, 3)
                    bagsNeededLabel.text = resources.getString(R.string.bags_needed) + roundedBagsNeeded.toString()
                    volumeLabel.text = resources.getString(R.string.cubic_ft_needed) + roundedVolumeFt3.toString()
                    resultShown = true
                    View.INVISIBLE
                }
            } else if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.METRIC)) {
                val area = computeArea()

                if (area == invalidValue) {
                    userInputErrorLabel.text = emptyDimensionsMessage
                    View.VISIBLE
                } else if (thicknessEditText.text.toString().trim().toDoubleOrNull() == null) {
                    userInputErrorLabel.text = thicknessErrorMessage
                    View.VISIBLE
                } else {
                    val thickness = thicknessEditText.text.toString().trim().toDouble()
                    // Thickness is in centimetres, so dividing by 100 gives metres; e.g. 12 m² at
                    // 10 cm gives 1.2 m³.
                    val volumeM3 = area * (thickness / 100.0)
                    val roundedVolumeM3 = roundTo(volumeM3, 3)
                    // Litres are derived from the rounded m³ value, so 1.2 m³ shows as 1200.0.
                    val roundedVolumeLiters = roundedVolumeM3 * 1000.0

                    // Same exact-key rule as the English branch; 1.2 m³ with the 30kg bag (0.0140)
                    // gives 85.714 bags.
                    val selectedBagVolume = bagSizesMetric[bagSizeSpinner.selectedItem.toString()]!!
                    val roundedBagsNeeded = roundTo(roundedVolumeM3 / selectedBagVolume, 3)
                    bagsNeededLabel.text = resources.getString(R.string.bags_needed) + roundedBagsNeeded.toString()
                    volumeLabel.text = resources.getString(R.string.liters_needed) + roundedVolumeLiters.toString()
                    resultShown = true
                    View.INVISIBLE
                }
            } else View.INVISIBLE

            // Logged on every click, whether the calculation succeeded, failed validation or ran
            // no branch.
            firebaseAnalytics.logEvent("CalculateBag", null)
        }

        // The click handler above only runs after this assignment, so mainActivity is initialised
        // before the handler touches it.
        mainActivity = this.activity as MainActivity

        // unitSystem must already hold a value here, or the !! throws; the initial call labels the
        // units before any change is observed.
        applyUnitSystem(mainActivity.unitSystem.value!!)
        // Tied to viewLifecycleOwner, so updates stop when this view is destroyed rather than when
        // the fragment is.
        val observer = Observer<String> { unitSystem -> applyUnitSystem(unitSystem!!) }
        mainActivity.unitSystem.observe(viewLifecycleOwner, observer)

        return bagFrag
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Restores the result labels to their bare prefixes; any unit string other than ENGLISH gets
     * the litres prefix.
     */
    fun resetResultLabels() {
        resultShown = false
        bagsNeededLabel.text = resources.getString(R.string.bags_needed)
        volumeLabel.text = if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
            resources.getString(R.string.cubic_ft_needed)
        } else {
            resources.getString(R.string.liters_needed)
        }
    }

    // Length and width take precedence over the total area; invalidValue means missing, incomplete or non-numeric input
    private fun computeArea(): Double {
        // Rejects everything blank, a foot pair or inch pair with only one side filled, and any
        // non-numeric value. Otherwise the foot pair wins over the inch pair, which wins over
        // total area, so a filled total area is ignored whenever a full pair is present.
        if (lengthFootEditText.text.isNullOrBlank() &&
            widthFootEditText.text.isNullOrBlank() &&
            totalAreaEditText.text.isNullOrBlank() &&
            lengthInchEditText.text.isNullOrBlank() &&
            widthInchEditText.text.isNullOrBlank()) {
            return invalidValue
        } else if (lengthFootEditText.text.isNullOrBlank() && !widthFootEditText.text.isNullOrBlank()) {
            return invalidValue
        } else if (!lengthFootEditText.text.isNullOrBlank() && widthFootEditText.text.isNullOrBlank()) {
            return invalidValue
        } else if (lengthInchEditText.text.isNullOrBlank() && !widthInchEditText.text.isNullOrBlank()) {
            return invalidValue
        } else if (!lengthInchEditText.text.isNullOrBlank() && widthInchEditText.text.isNullOrBlank()) {
            return invalidValue
        } else if (!lengthFootEditText.text.isNullOrBlank() && !widthFootEditText.text.isNullOrBlank()) {
            val length = lengthFootEditText.text.toString().trim().toDoubleOrNull() ?: return invalidValue
            val width = widthFootEditText.text.toString().trim().toDoubleOrNull() ?: return invalidValue
            // The product is taken as is: feet give ft², and in metric mode these fields hold
            // metres, giving m².
            return length * width
        } else if (!lengthInchEditText.text.isNullOrBlank() && !widthInchEditText.text.isNullOrBlank())  {
            val length = lengthInchEditText.text.toString().trim().toDoubleOrNull() ?: return invalidValue
            val width = widthInchEditText.text.toString().trim().toDoubleOrNull() ?: return invalidValue
            // Inch-pair values become ft² by dividing by 144 (36 × 48 in = 1728 / 144 = 12 ft²),
            // or in metric mode become m² from cm² by × 0.0001 (300 × 400 cm = 12 m²).
            return if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
                (length * width / 144.0)
            } else (length * width) * 0.0001
        } else if (!totalAreaEditText.text.isNullOrBlank()) {
            // Reached only when both pairs are fully blank; the total area is taken as already in
            // ft² or m².
            return totalAreaEditText.text.toString().trim().toDoubleOrNull() ?: invalidValue
        } else {
            return invalidValue
        }
    }

    private fun applyUnitSystem(newUnitSys: String) {
        // Returns early, leaving labels and spinner untouched, if the string is neither ENGLISH
        // nor METRIC. The foot fields read as metres and the inch fields as centimetres in metric
        // mode, matching computeArea's conversions.
        val bagSizeArrayId = if (newUnitSys == this.resources.getString(R.string.ENGLISH)) {
            lengthFootUnit.text = resources.getString(R.string.footUnit)
            widthFootUnit.text = resources.getString(R.string.footUnit)
            lengthInchUnit.text = resources.getString(R.string.inchUnit)
            widthInchUnit.text = resources.getString(R.string.inchUnit)
            thicknessUnit.text = resources.getString(R.string.inchUnit)
            totAreaUnit.text = HtmlCompat.fromHtml(resources.getText(R.string.ft_squared).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            volumeLabel.text = resources.getString(R.string.cubic_ft_needed)
            R.array.bagCalcListEnglish
        } else if (newUnitSys == this.resources.getString(R.string.METRIC)) {
            lengthFootUnit.text = resources.getString(R.string.meterUnit)
            widthFootUnit.text = resources.getString(R.string.meterUnit)
            lengthInchUnit.text = resources.getString(R.string.centimeterUnit)
            widthInchUnit.text = resources.getString(R.string.centimeterUnit)
            thicknessUnit.text = resources.getString(R.string.centimeterUnit)
            totAreaUnit.text = HtmlCompat.fromHtml(resources.getText(R.string.meter_squared).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)
            volumeLabel.text = resources.getString(R.string.cubic_m_needed)
            R.array.bagCalcListMetric
        } else return

        // Replacing the adapter swaps the whole list of bag choices, so the selected item's text
        // keys into the map for the current unit system.
        bagSizeSpinner.adapter = ArrayAdapter.createFromResource(requireContext(), bagSizeArrayId, R.layout.simple_spinner_centered)
    }

    // Hide the keyboard (used on button click)
    fun hideKeyboard(view: View) {
        val inputManager: InputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the passed view's window token, so the view must still be attached to a window for
        // the keyboard to close.
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Round to decimalPlaces places
    private fun roundTo(value: Double, decimalPlaces: Int): Double {
        // Builds 10^decimalPlaces by repeated multiplication; kotlin.math.round sends ties to the
        // even integer, so 66666.67 becomes 66667 and the result 66.667.
        var factor = 1.0
        repeat(decimalPlaces) { factor *= 10 }
        return round(value * factor) / factor
    }

    // The field listeners are Java classes that reach these members statically, given the fragment.
    companion object {
        /**
         * Each accessor only forwards to the given instance, so calling one before onCreateView
         * has bound the views throws an uninitialised-property exception.
         */
        @JvmStatic fun resetResultLabels(fragment: BagFragment) = fragment.resetResultLabels()
        @JvmStatic fun getThicknessEditText(fragment: BagFragment) = fragment.thicknessEditText
        @JvmStatic fun getLengthFootEditText(fragment: BagFragment) = fragment.lengthFootEditText
        @JvmStatic fun getWidthFootEditText(fragment: BagFragment) = fragment.widthFootEditText
        @JvmStatic fun getLengthInchEditText(fragment: BagFragment) = fragment.lengthInchEditText
        @JvmStatic fun getWidthInchEditText(fragment: BagFragment) = fragment.widthInchEditText
        @JvmStatic fun getTotalAreaEditText(fragment: BagFragment) = fragment.totalAreaEditText
    }
}
