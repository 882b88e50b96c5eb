/*
 * Computes how many rolls of mesh cover an area and shows the count in a fragment. The user enters
 * either length and width or a total area, plus an overlap percentage. The click handler adds the
 * overlap to that area and divides by the area of one roll, taken from a fixed size table in
 * English units or from the custom length and width fields. The unit system lives in a LiveData on
 * the hosting MainActivity, and setUnitSystem applies it when the view is built and again on each
 * change. Small EditText extensions parse the input and use noValue to mark anything missing or
 * not a number.
 */
package app.bag

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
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
import unnamed.PanelEditorDoneListener

/**
 * Holds every view reference as lateinit, so these fields can be read only after onCreateView has
 * assigned them.
 */
class RollMeshFragment : Fragment() {

    private lateinit var mainActivity: MainActivity

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private lateinit var totalAreaEditText: EditText
    private lateinit var lengthEditText: EditText
    private lateinit var widthEditText: EditText
    private lateinit var percentLapEditText: EditText
    private lateinit var customLengthEditText: EditText
    private lateinit var customWidthEditText: EditText
    private lateinit var rollSizeSpinner: Spinner

    private lateinit var rollSizeTextView: TextView
    private lateinit var lengthUnitTextView: TextView
    private lateinit var widthUnitTextView: TextView
    private lateinit var totAreaUnitTextView: TextView
    private lateinit var customLengthUnitTextView: TextView
    private lateinit var customWidthUnitTextView: TextView
    private lateinit var customSizeTextView: TextView
    private lateinit var customSizeXTextView: TextView
    private lateinit var rollsRequired: TextView
    private lateinit var userErrorInputLabel: TextView
    private lateinit var calculateButton: Button

    /**
     * The four length labels, switched together between the foot and meter unit strings.
     */
    private lateinit var unitLabelFootMeterElements: Array<TextView>
    /**
     * The custom sheet size label, fields and unit labels, which are always shown or hidden as one
     * group.
     */
    private lateinit var customSizeElements: Array<TextView>

    /**
     * Set true after a result is shown and reset to false whenever the unit system is applied
     * again.
     */
    private var rollsCalculated: Boolean = false

    /**
     * Sentinel meaning missing or unparseable, returned by parseDouble and parseTimes and checked
     * throughout the click handler.
     */
    private val noValue: Double = -1.0

    private val lengthWidthErrorMessage = "You must enter length and width or\nsquare footage as numbers to calculate"
    private val overlapErrorMessage = "You must enter amount of overlap\nbetween sheets"
    private val customSizeErrorMessage = "You must enter length and width\n for the custom sheet size"

    /**
     * The keys must equal the spinner entries character for character. The values are roll areas
     * in square feet, for example 5 * 150 = 750.
     */
    private val rollSizeAreas = mapOf(
        Pair("5' x 150'", 750.0),
        Pair("5' x 50'", 250.0)
    )

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fetched here so the instance exists before any click handler can log to it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val rmFrag = inflater.inflate(R.layout.fragment_roll_mesh, container, false)

        lengthEditText = rmFrag.findViewById(R.id.rmLengthEditText)
        widthEditText = rmFrag.findViewById(R.id.rmWidthEditText)
        totalAreaEditText = rmFrag.findViewById(R.id.rmTotalAreaEditText)
        percentLapEditText = rmFrag.findViewById(R.id.rmPercentLapEditText)
        customLengthEditText = rmFrag.findViewById(R.id.rmCustomLengthEditText)
        customWidthEditText = rmFrag.findViewById(R.id.rmCustomWidthEditText)
        rollSizeSpinner = rmFrag.findViewById(R.id.rmRollSizeSpinner)
        rollSizeTextView = rmFrag.findViewById(R.id.rmRollSizeLabel)
        lengthUnitTextView = rmFrag.findViewById(R.id.rmLengthUnit)
        widthUnitTextView = rmFrag.findViewById(R.id.rmWidthUnit)
        totAreaUnitTextView = rmFrag.findViewById(R.id.rmTotAreaUnit)
        customLengthUnitTextView = rmFrag.findViewById(R.id.rmCustomLengthUnit)
        customWidthUnitTextView = rmFrag.findViewById(R.id.rmCustomWidthUnit)
        customSizeTextView = rmFrag.findViewById(R.id.rmCustomSizeTextView)
        customSizeXTextView = rmFrag.findViewById(R.id.rmCustomSizeXLabel)
        rollsRequired = rmFrag.findViewById(R.id.rmRollsRequired)
        userErrorInputLabel = rmFrag.findViewById(R.id.rmUserInputErrorLabel)
        calculateButton = rmFrag.findViewById(R.id.rmCalculateButton)

        // Each touch listener returns false, so the event is not consumed and the default touch
        // handling still runs.
        totalAreaEditText.setOnTouchListener(View.OnTouchListener { v, event -> return@OnTouchListener false })
        // Each field gets its own listener built with a distinct index and this fragment; the
        // companion getters let that listener reach the fields.
        totalAreaEditText.setOnEditorActionListener(PanelEditorDoneListener(2, this))
        lengthEditText.setOnTouchListener(View.OnTouchListener { v, event -> return@OnTouchListener false })
        lengthEditText.setOnEditorActionListener(PanelEditorDoneListener(3, this))
        widthEditText.setOnTouchListener(View.OnTouchListener { v, event -> return@OnTouchListener false })
        widthEditText.setOnEditorActionListener(PanelEditorDoneListener(4, this))
        percentLapEditText.setOnTouchListener(View.OnTouchListener { v, event -> return@OnTouchListener false })
        percentLapEditText.setOnEditorActionListener(PanelEditorDoneListener(5, this))
        customLengthEditText.setOnTouchListener(View.OnTouchListener { v, event -> return@OnTouchListener false })
        customLengthEditText.setOnEditorActionListener(PanelEditorDoneListener(0, this))
        customWidthEditText.setOnTouchListener(View.OnTouchListener { v, event -> return@OnTouchListener false })
        customWidthEditText.setOnEditorActionListener(PanelEditorDoneListener(1, this))
        rollSizeSpinner.setOnTouchListener(View.OnTouchListener { v, event -> return@OnTouchListener false })

        // Set the hidden elements to GONE
        customSizeElements = arrayOf(
            customSizeTextView,
            customLengthEditText,
            customLengthUnitTextView,
            customSizeXTextView,
            customWidthEditText,
            customWidthUnitTextView)

        // The custom size group starts hidden; setUnitSystem below shows it again for metric.
        for (e in customSizeElements) {
            e.visibility = View.GONE
        }

        // INVISIBLE rather than GONE keeps the label's space, so showing an error does not shift
        // the layout.
        userErrorInputLabel.visibility = View.INVISIBLE

        // Calculate the required number of rolls on calculate button click
        calculateButton.setOnClickListener {
            // The keyboard is hidden and every field loses focus before its text is read.
            hideKeyboard(rmFrag)
            lengthEditText.clearFocus()
            widthEditText.clearFocus()
            totalAreaEditText.clearFocus()
            percentLapEditText.clearFocus()
            customLengthEditText.clearFocus()
            customWidthEditText.clearFocus()

            // Length and width take priority over total area: with all three filled, the area is
            // length times width, for example 20 and 25 give 500. Total area is used only when
            // both length and width are blank. One side filled without the other gives noValue
            // even if a total area is present.
            val totRollArea = when {
                lengthEditText.isEmpty() && widthEditText.isEmpty() && totalAreaEditText.isEmpty() -> {
                    noValue
                }
                !lengthEditText.isEmpty() && widthEditText.isEmpty() -> {
                    noValue
                }
                lengthEditText.isEmpty() && !widthEditText.isEmpty() -> {
                    noValue
                }
                !lengthEditText.isEmpty() && !widthEditText.isEmpty() -> {
                    lengthEditText.parseTimes(widthEditText)
                }
                !totalAreaEditText.isEmpty() -> {
                    totalAreaEditText.parseDouble()
                }
                else -> noValue
            }

            // Nothing further is computed without a base area, and the earlier result text is left
            // as it was.
            if (totRollArea == noValue) {
                userErrorInputLabel.text = lengthWidthErrorMessage
                userErrorInputLabel.visibility = View.VISIBLE
            } else {
                // The overlap is a percentage of the base area: 500 with 10 gives 500 + 0.10 × 500
                // = 550. A blank or non-numeric overlap yields null, shows the overlap error, and
                // forces rollArea to noValue below.
                val areaWithOverlap = when {
                    percentLapEditText.text.trim().toString().toDoubleOrNull() != null -> {
                        totRollArea + (percentLapEditText.text.trim().toString().toDouble() / 100) * totRollArea
                    }
                    else -> {
                        userErrorInputLabel.text = overlapErrorMessage
                        userErrorInputLabel.visibility = View.VISIBLE
                        null
                    }
                }

                val rollArea = if (areaWithOverlap != null) {
                    // The LiveData value is compared with the ENGLISH and METRIC resource strings.
                    // If it matches neither, rollArea is noValue, and neither a result nor an
                    // error is shown.
                    when (mainActivity.unitSystem.value) {
                        context?.resources?.getString(R.string.ENGLISH) -> {
                            // The "Other" literal must match the spinner entry text exactly. Any
                            // other entry must be a key of rollSizeAreas.
                            if (rollSizeSpinner.selectedItem.toString() != "Other") {
                                // rollAreaFor throws if the selected text is not a key of
                                // rollSizeAreas.
                                rollSizeAreas.rollAreaFor(rollSizeSpinner)
                            } else if (customLengthEditText.parseTimes(customWidthEditText) != noValue) {
                                customLengthEditText.parseTimes(customWidthEditText)
                            } else {
                                userErrorInputLabel.text = customSizeErrorMessage
                                userErrorInputLabel.visibility = View.VISIBLE
                                noValue
                            }
                        }
                        // Metric has no preset sizes, so the sheet area always comes from the
                        // custom length and width.
                        context?.resources?.getString(R.string.METRIC) -> {
                            if (customLengthEditText.parseTimes(customWidthEditText) != noValue) {
                                customLengthEditText.parseTimes(customWidthEditText)
                            } else {
                                userErrorInputLabel.text = customSizeErrorMessage
                                userErrorInputLabel.visibility = View.VISIBLE
                                noValue
                            }
                        }
                        else -> {
                            noValue
                        }
                    }
                } else noValue

                if (rollArea != noValue) {
                    // The non-null assertion holds because rollArea differs from noValue only when
                    // areaWithOverlap was non-null. For 550 and a 750 sheet, this gives 0.7333…,
                    // shown as 0.733.
                    val numRolls = areaWithOverlap!! / rollArea
                    // Three decimals are kept, so the count is fractional and not rounded up to
                    // whole rolls.
                    val roundedRolls = numRolls.round(3)
                    rollsRequired.text = resources.getString(R.string.rolls_required) + roundedRolls
                    userErrorInputLabel.visibility = View.INVISIBLE
                    rollsCalculated = true
                }
            }
            // Logged on every click, whether or not a result was produced.
            firebaseAnalytics.logEvent("CalculateRollMesh", null)
        }

        rollSizeSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Picking the other entry reveals the custom size group. Any other entry hides the
                // group, but only when it is currently shown.
                if (rollSizeSpinner.getItemAtPosition(position) == resources.getString(R.string.other)) {
                    for (element in customSizeElements) {
                        element.visibility = View.VISIBLE
                    }
                } else if (customLengthEditText.visibility == View.VISIBLE ){
                    for (element in customSizeElements) {
                        element.visibility = View.GONE
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do Nothing
            }
        }

        unitLabelFootMeterElements = arrayOf(lengthUnitTextView, widthUnitTextView, customLengthUnitTextView, customWidthUnitTextView)

        // This cast throws if the fragment is hosted by any other activity. It must run before
        // setUnitSystem and the observer, which read mainActivity.
        mainActivity = activity as MainActivity

        // The unit system is applied at once, so labels and visibility are right before the first
        // frame. The observer below runs setUnitSystem again when it delivers the current value,
        // once the view lifecycle is started.
        setUnitSystem(mainActivity.unitSystem.value!!)

        mainActivity.unitSystem.observe(viewLifecycleOwner, Observer { unitSystem ->
            setUnitSystem(unitSystem!!)
        })

        return rmFrag
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setUnitSystem(newUnitSys: String) {
        when (newUnitSys) {
            // A new adapter is built on each switch to English; replacing it makes the spinner
            // select its first entry again. The custom group is then hidden explicitly, whatever
            // onItemSelected did.
            resources.getString(R.string.ENGLISH) -> {
                for (element in unitLabelFootMeterElements) {
                    element.text = resources.getString(R.string.footUnit)
                }
                totAreaUnitTextView.text = HtmlCompat.fromHtml(resources.getText(
                    R.string.ft_squared).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                // Switching units clears the shown count, because a count computed in the other
                // unit no longer matches the labels.
                resetRollsRequired()
                rollSizeSpinner.visibility = View.VISIBLE
                rollSizeTextView.visibility = View.VISIBLE
                rollSizeSpinner.setSelection(0)
                ArrayAdapter.createFromResource(
                    requireContext(),
                    R.array.rollMeshPickOption,
                    R.layout.simple_spinner_centered
                ).also { adapter ->
                    // Apply the adapter to the spinner
                    rollSizeSpinner.adapter = adapter
                }
                for (element in customSizeElements) {
                    element.visibility = View.GONE
                }
            }
            resources.getString(R.string.METRIC) -> {
                for (element in unitLabelFootMeterElements) {
                    element.text = resources.getString(R.string.meterUnit)
                }
                totAreaUnitTextView.text = HtmlCompat.fromHtml(resources.getText(
                    R.string.meter_squared).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                resetRollsRequired()
                // The preset spinner and its label are hidden in metric, and the custom size
                // fields replace them.
                rollSizeSpinner.visibility = View.GONE
                rollSizeTextView.visibility = View.GONE
                for (element in customSizeElements) {
                    element.visibility = View.VISIBLE
                }
            }
        }
    }
    /**
     * Leading and trailing whitespace is ignored, so " 12 " parses as 12.0. Blank or non-numeric
     * text gives noValue.
     */
    private fun EditText.parseDouble(): Double {
        return this.text.trim().toString().toDoubleOrNull() ?: noValue
    }

    /**
     * Returns noValue as soon as either side fails to parse; otherwise the product, so "12" and
     * "4.5" give 54.0.
     */
    private fun EditText.parseTimes(other: EditText): Double {
        val num1 = this.text.trim().toString().toDoubleOrNull() ?: return noValue
        val num2 = other.text.trim().toString().toDoubleOrNull() ?: return noValue
        return num1 * num2
    }

    /**
     * Text made only of whitespace counts as empty, the same way the parsers treat it.
     */
    private fun EditText.isEmpty(): Boolean {
        return this.text.trim().isEmpty()
    }

    /**
     * Builds 10 to the power of decimals by repeated multiplication, then rounds the scaled value
     * with kotlin.math.round. That function sends exact halves to the even integer. For 0.73333
     * and 3 decimals this gives round(733.33) / 1000 = 0.733.
     */
    private fun Double.round(decimals: Int): Double {
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        return round(this * multiplier) / multiplier
    }

    /**
     * The selected item's text is the lookup key, and the non-null assertion throws when it is not
     * a key of the map.
     */
    private fun Map<String, Double>.rollAreaFor(spinner: Spinner): Double {
        return this[spinner.selectedItem.toString()]!!
    }

    private fun resetRollsRequired() {
        rollsCalculated = false
        // Shows the label string with no number after it.
        rollsRequired.text = resources.getString(R.string.rolls_required)
    }

    /**
     * Uses the window token of the given view, here the fragment's root, and passes no flags.
     */
    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // The field listeners are Java classes that reach these members statically, given the fragment.
    companion object {
        @JvmStatic fun getCustomLengthEditText(fragment: RollMeshFragment) = fragment.customLengthEditText
        @JvmStatic fun getCustomWidthEditText(fragment: RollMeshFragment) = fragment.customWidthEditText
        @JvmStatic fun getTotalAreaEditText(fragment: RollMeshFragment) = fragment.totalAreaEditText
        @JvmStatic fun getLengthEditText(fragment: RollMeshFragment) = fragment.lengthEditText
        @JvmStatic fun getWidthEditText(fragment: RollMeshFragment) = fragment.widthEditText
        @JvmStatic fun getPercentLapEditText(fragment: RollMeshFragment) = fragment.percentLapEditText
    }
}
