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
import android.widget.Switch
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.appcollc.rebarcalc.MainActivity
import com.appcollc.rebarcalc.R
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.math.round
import kotlin.math.sqrt
import unnamed.FilterClearTouchListener
import unnamed.FilterEditorDoneListener

class RebarFragment : Fragment() {
    @JvmField var calculated:Boolean = false
    private lateinit var mainActivity:MainActivity
    private lateinit var lengthEditText:EditText
    private lateinit var widthEditText:EditText
    private lateinit var totalAreaEditText:EditText
    private lateinit var rebarWidthCenterEditText:EditText
    private lateinit var rebarLengthCenterEditText:EditText
    private lateinit var lapEditText:EditText
    private lateinit var customLengthEditText:EditText
    private lateinit var rebarSizeSpinner:Spinner
    private lateinit var rebarLengthSpinner:Spinner
    private lateinit var lengthUnitTextView:TextView
    private lateinit var widthUnitTextView:TextView
    private lateinit var totAreaUnitTextView:TextView
    private lateinit var rebarLengthCenterUnitTextView:TextView
    private lateinit var rebarWidthCenterUnitTextView:TextView
    private lateinit var lapUnitTextView:TextView
    private lateinit var customLengthUnitTextView:TextView
    private lateinit var customLengthTextView:TextView
    private lateinit var lengthOnCenterTextView:TextView
    private lateinit var widthOnCenterTextView:TextView
    private lateinit var totLinearNeeded:TextView
    private lateinit var rebarLengthsNeeded:TextView
    private lateinit var tonsRebarNeeded:TextView
    private lateinit var userErrorInputLabel:TextView
    private lateinit var calculateButton:Button
    private lateinit var squareRectSwitch:Switch
    private lateinit var unitLabelFootMeterElements:Array<TextView>
    private lateinit var unitLabelInchCmElements:Array<TextView>
    private lateinit var customLengthElements:Array<TextView>
    /**
     * Keys must match the US size spinner text character for character. Values are pounds per
     * foot, as used in calculateRebar with the 2000 divisor.
     */
    private val sizeInchLookup = mapOf("#3 (3/8\")" to 0.376,
        "#4 (1/2\")" to 0.668,
        "#5 (5/8\")" to 1.043 ,
        "#6 (3/4\")" to 1.502,
        "#7 (7/8\")" to 2.044,
        "#8 (1\")" to 2.670 ,
        "#9 (1.128\")" to 3.4,
        "#10 (1.270\")" to 4.303 ,
        "#11 (1.410\")" to 5.313,
        "#14 (1.693\")" to 7.650 ,
        "#18 (2.257\")" to 13.60)
    /**
     * Keys must match the Europe size spinner text. Values are kilograms per meter, used with the
     * 1000 divisor.
     */
    private val sizeMetricLookup = mapOf("6,0 (6 mm)" to 0.222,
        "8,0 (8 mm)" to 0.395,
        "10,0 (10 mm)" to 0.617,
        "12,0 (12 mm)" to 0.888,
        "14,0 (14 mm)" to 1.21,
        "16,0 (16 mm)" to 1.580,
        "20,0 (20 mm)" to 2.470,
        "25,0 (25 mm)" to 3.850,
        "28,0 (28 mm)" to 4.830,
        "32,0 (32 mm)" to 6.310 ,
        "40,0 (40 mm)" to 9.860,
        "50,0 (50 mm)" to 15.40)
    /**
     * Keys must match the Canada size spinner text. Values are kilograms per meter.
     */
    private val sizeCanadaLookup = mapOf("10M (11.3 mm)" to 0.785,
        "15M (16.0 mm)" to 1.57,
        "20M (19.5 mm)" to 2.355,
        "25M (25.2 mm)" to 3.925,
        "30M (29.9 mm)" to 5.495,
        "35M (35.7 mm)" to 7.85,
        "45M (43.7 mm)" to 11.775,
        "55M (56.4 mm)" to 19.625)
    /**
     * Sentinel compared with == by the input readers and calculateRebar to mean "not entered".
     */
    private val noValue = -1.0
    private val msgEnterDimensions = "You must enter length and width or\nsquare footage as numbers to calculate"
    private val msgOverlap = "You must enter amount of overlap\nbetween sticks of rebar"
    private val msgCustomLength = "You must enter a custom\nrebar length"
    private val msgRebarOnCenter = "You must enter the rebar on center\nas a number with one decimal point"
    private lateinit var firebaseAnalytics: FirebaseAnalytics


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set here so it exists before the calculate button can be tapped.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val rebarFrag = inflater.inflate(R.layout.fragment_rebar, container, false)
        lengthEditText = rebarFrag.findViewById(R.id.rbLengthEditText)
        widthEditText = rebarFrag.findViewById(R.id.rbWidthEditText)
        totalAreaEditText = rebarFrag.findViewById(R.id.rbTotalAreaEditText)
        rebarLengthCenterEditText = rebarFrag.findViewById(R.id.rbRebarLengthCenterEditText)
        rebarWidthCenterEditText = rebarFrag.findViewById(R.id.rbRebarWidthCenterEditText)
        lapEditText = rebarFrag.findViewById(R.id.rbLapEditText)
        customLengthEditText = rebarFrag.findViewById(R.id.rbCustomLengthEditText)
        rebarSizeSpinner = rebarFrag.findViewById(R.id.rbRebarSizeSpinner)
        rebarLengthSpinner = rebarFrag.findViewById(R.id.rbRebarLengthSpinner)
        lengthUnitTextView = rebarFrag.findViewById(R.id.rbLengthUnit)
        widthUnitTextView = rebarFrag.findViewById(R.id.rbWidthUnit)
        totAreaUnitTextView = rebarFrag.findViewById(R.id.rbTotAreaUnit)
        rebarLengthCenterUnitTextView = rebarFrag.findViewById(R.id.rbRebarLengthCenterUnit)
        rebarWidthCenterUnitTextView = rebarFrag.findViewById(R.id.rbRebarWidthCenterUnit)
        lapUnitTextView = rebarFrag.findViewById(R.id.rbLapUnit)
        customLengthUnitTextView = rebarFrag.findViewById(R.id.rbCustomLengthUnit)
        customLengthTextView = rebarFrag.findViewById(R.id.rbCustomLengthLabel)
        lengthOnCenterTextView = rebarFrag.findViewById(R.id.rbRebarLengthCenterTextView)
        widthOnCenterTextView = rebarFrag.findViewById(R.id.rbRebarWidthCenterTextView)
        totLinearNeeded = rebarFrag.findViewById(R.id.rbTotLinear)
        rebarLengthsNeeded = rebarFrag.findViewById(R.id.rbRebarLengthsNeeded)
        tonsRebarNeeded = rebarFrag.findViewById(R.id.rbTonsRebarNeeded)
        userErrorInputLabel = rebarFrag.findViewById(R.id.rbUserInputErrorLabel)
        calculateButton = rebarFrag.findViewById(R.id.rbCalculateButton)
        squareRectSwitch = rebarFrag.findViewById(R.id.rbSquareRectangleToggle)
        // Custom length elements and related functions
        customLengthElements = arrayOf(customLengthTextView, customLengthEditText, customLengthUnitTextView)
        customLengthElements.forEach { element ->
            element.visibility = View.GONE
        }
        // rectangle on center elements set to GONE
        rebarLengthCenterEditText.visibility = View.GONE
        rebarLengthCenterUnitTextView.visibility = View.GONE
        lengthOnCenterTextView.visibility = View.GONE
        // width on center title set
        widthOnCenterTextView.text = getString(R.string.rebar_on_center)
        // error input set invisible
        userErrorInputLabel.visibility = View.INVISIBLE
        // filter inputs

        totalAreaEditText.setOnTouchListener(FilterClearTouchListener(4, this))
        totalAreaEditText.setOnEditorActionListener(FilterEditorDoneListener(3, this))
        lengthEditText.setOnTouchListener(FilterClearTouchListener(5, this))
        lengthEditText.setOnEditorActionListener(FilterEditorDoneListener(4, this))
        widthEditText.setOnTouchListener(FilterClearTouchListener(6, this))
        widthEditText.setOnEditorActionListener(FilterEditorDoneListener(5, this))
        rebarWidthCenterEditText.setOnTouchListener(FilterClearTouchListener(7, this))
        rebarWidthCenterEditText.setOnEditorActionListener(FilterEditorDoneListener(6, this))
        rebarLengthCenterEditText.setOnTouchListener(FilterClearTouchListener(8, this))
        rebarLengthCenterEditText.setOnEditorActionListener(FilterEditorDoneListener(0, this))
        lapEditText.setOnTouchListener(FilterClearTouchListener(0, this))
        lapEditText.setOnEditorActionListener(FilterEditorDoneListener(1, this))
        rebarSizeSpinner.setOnTouchListener(FilterClearTouchListener(1, this))
        rebarLengthSpinner.setOnTouchListener(FilterClearTouchListener(2, this))
        customLengthEditText.setOnTouchListener(FilterClearTouchListener(3, this))
        customLengthEditText.setOnEditorActionListener(FilterEditorDoneListener(2, this))
        
        // calculate button is clicked
        calculateButton.setOnClickListener {
            rebarFrag.hideKeyboard()
            // clear focus on edit text inputs
            lengthEditText.clearFocus()
            widthEditText.clearFocus()
            totalAreaEditText.clearFocus()
            rebarWidthCenterEditText.clearFocus()
            rebarLengthCenterEditText.clearFocus()
            lapEditText.clearFocus()
            customLengthEditText.clearFocus()
            calculateRebar()
            // Logged on every tap, whether or not the calculation succeeded.
            firebaseAnalytics.logEvent("CalculateRebar", null)
        }
        // square or rectangle switch
        squareRectSwitch.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked) {
                //show rectangle rebar on center text views
                rebarLengthCenterEditText.visibility = View.VISIBLE
                rebarLengthCenterUnitTextView.visibility = View.VISIBLE
                lengthOnCenterTextView.visibility = View.VISIBLE
                // change width on center title to width on center
                widthOnCenterTextView.text = getString(R.string.width_on_center)
            }
            else {
                //hide the rebar length on center text views
                rebarLengthCenterEditText.visibility = View.GONE
                rebarLengthCenterUnitTextView.visibility = View.GONE
                lengthOnCenterTextView.visibility = View.GONE
                // change width on center title back to rebar on center
                widthOnCenterTextView.text = getString(R.string.rebar_on_center)
            }
        }

        // rebar length spinner listeners
        rebarLengthSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (rebarLengthSpinner.getItemAtPosition(position) == getString(R.string.other)) {
                    //user has selected "other" option in the rebar length spinner so
                    // make the custom length elements visible
                    customLengthElements.forEach {element ->
                        element.visibility = View.VISIBLE
                    }
                } else if (customLengthEditText.visibility == View.VISIBLE) {
                    // user moved away from "other" so hide custom length elements
                    customLengthElements.forEach {element ->
                        element.visibility = View.GONE
                    }
                }

            }
        }

        //get parent MainActivity reference so we can setup observers for unit system value changes
        mainActivity = activity as MainActivity

        unitLabelFootMeterElements = arrayOf(lengthUnitTextView, widthUnitTextView, customLengthUnitTextView)
        unitLabelInchCmElements = arrayOf(rebarWidthCenterUnitTextView, lapUnitTextView, rebarLengthCenterUnitTextView)

        // apply the current Unit System
        applyUnitSystem(mainActivity.unitSystem.value!!)
        updateSizeSpinners()
        // observe Unit System and Metric Standard values for changes

        val unitSystemObserver = Observer<String> { us ->
            applyUnitSystem(us!!)
        }

        val metricStandardObserver = Observer<String> { ms ->
            updateSizeSpinners()
        }

        mainActivity.unitSystem.observe(viewLifecycleOwner, unitSystemObserver)
        mainActivity.metricStandard.observe(viewLifecycleOwner, metricStandardObserver)

        return rebarFrag
    }


    override fun onStart() {
        super.onStart()
    }


    private fun getRebarLength():Double {
        // returns rebar length as a Double value, Use noValue if don't have a legit number
        return if (rebarLengthSpinner.selectedItem.toString() != "Other") {
                var rbLengthString = rebarLengthSpinner.selectedItem.toString()
                // just want to get the number in front of ft or m.
                val indexOfSpace = rbLengthString.indexOf(" ")
                if (indexOfSpace != -1) {
                    // an index was returned
                    rbLengthString = rbLengthString.substring(0,indexOfSpace)
                }
                rbLengthString.toDouble()
            } else {
                // rebar length spinner shows Other so user wants to use custom length value
                customLengthEditText.text.trim().toString().toDoubleOrNull() ?: noValue
            }
    }

    /**
     * Picks pounds per foot for English and kilograms per meter for Metric. Metric uses the
     * Canadian table only for the Canada standard and the metric table for any other standard. The
     * !! throws if the selected spinner text is not a key in that table, so the size arrays must
     * match these keys exactly.
     */
    private fun getBarWeight():Double {
        // set bar weight if unit system is Imperial/English (lbs) or Metric/Euro (kilograms)
        return if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
            sizeInchLookup[rebarSizeSpinner.selectedItem.toString()]!!  // Imperial, units: lbs, pounds
                } else {
                    if (mainActivity.unitSystem.value == getString(R.string.METRIC) &&
                        mainActivity.metricStandard.value == getString(R.string.CANADA)) {
                        sizeCanadaLookup[rebarSizeSpinner.selectedItem.toString()]!! // Metric, Canadian sizes
                    } else {
                        sizeMetricLookup[rebarSizeSpinner.selectedItem.toString()]!! // Metric, units: kilograms
                    }
                }
    }
    
    /**
     * Restores the bare result labels for the current unit system. Any unit system other than
     * English gets the metric labels.
     */
    fun resetResults() {
        // reset calculated flag and results back to default values

        calculated = false
        tonsRebarNeeded.text = getString(R.string.tons_rebar)
        if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
            // English Imperial units
            rebarLengthsNeeded.text = getString(R.string.Twentyft_lengths)
            totLinearNeeded.text = resources.getString(R.string.tot_linear_feet)
        } else {
            // Metric
            rebarLengthsNeeded.text = getString(R.string.EightM_lengths)
            totLinearNeeded.text = resources.getString(R.string.tot_linear_meters)
        }
    }

    /**
     * An unknown metric standard returns before any adapter is replaced, so the spinners keep
     * their previous lists.
     */
    private fun updateSizeSpinners() {
        // update Spinners for rebar size and rebar length values based on new unit system value
        var sizeSpinnerResourceId = 0
        var lengthSpinnerResourceId = 0

        // set spinner list values based on unit system and metric standard selected
        if (mainActivity.unitSystem.value == getString(R.string.METRIC)) {
            if(mainActivity.metricStandard.value == getString(R.string.EUROPE)) {
                // Metric Rebar Options, Europe Standards
                sizeSpinnerResourceId = R.array.EuroPickOptionSize
                lengthSpinnerResourceId = R.array.EuroPickOptionLength
            }
            else if (mainActivity.metricStandard.value == getString(R.string.CANADA)) {
                // Metric spinner options, Canada standards
                sizeSpinnerResourceId = R.array.CanadaPickOptionSize
                lengthSpinnerResourceId = R.array.CanadaPickOptionLength
            }
            else {
                return
            }
        }
        else {
            // Imperial / US customary spinner options
            sizeSpinnerResourceId = R.array.USPickOptionSize
            lengthSpinnerResourceId = R.array.USPickOptionLength
        }

        // Replacing the adapter drops the previous selection, so size and length choices do not
        // carry across unit systems.
        val rebarSizeAdapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(requireContext(),
            sizeSpinnerResourceId,
            R.layout.simple_spinner_centered
        )
        rebarSizeSpinner.adapter = rebarSizeAdapter

        val rebarLengthAdapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(requireContext(),
            lengthSpinnerResourceId,
            R.layout.simple_spinner_centered
        )
        rebarLengthSpinner.adapter = rebarLengthAdapter

    }

    /**
     * An unrecognised unit system returns early without changing labels or clearing results.
     */
    private fun applyUnitSystem(newUnitSys:String) {
        // update labels and area/volume text view and reset results.
        // called when unit system changes or on initial load
        // set the unit labels to correct value whether US/Imperial or Metric/Euro
        var quantityId = 0
        if (newUnitSys == getString(R.string.ENGLISH)) {
            // English/US units
            unitLabelInchCmElements.forEach { element ->
                element.text = getString(R.string.inchUnit)
            }
            unitLabelFootMeterElements.forEach { element ->
                element.text = getString(R.string.footUnit)
            }
            quantityId = R.string.ft_squared
        }
        else if (newUnitSys == getString(R.string.METRIC)) {
            // Metric Units
            unitLabelInchCmElements.forEach { element ->
                element.text = getString(R.string.centimeterUnit)
            }
            unitLabelFootMeterElements.forEach { element ->
                element.text = getString(R.string.meterUnit)
            }
            quantityId = R.string.meter_squared
        }else {
            return
        }

        // set area/volume square/cube units display for ft2 or m2
        totAreaUnitTextView.text = HtmlCompat.fromHtml(resources.getText(quantityId).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // reset calculated results to default values and reset calculated flag
        resetResults()
    }
    
    /**
     * Length and width take precedence over the total area. The area field is used only when both
     * are blank. A product like 20 * 10 = 200 is returned even if the area field is also filled.
     */
    private fun getAreaValue():Double {
        // returns the area from length and width or from the total area input,
        // or noValue if the inputs are incomplete

        // check if none of the inputs were set by user
        if (lengthEditText.text.isBlank() && widthEditText.text.isBlank() && totalAreaEditText.text.isBlank()) {
            return noValue
        }

        // check if user only set one of length or width input and not the other
        if ((!lengthEditText.text.isBlank() && widthEditText.text.isBlank()) ||
            (lengthEditText.text.isBlank() && !widthEditText.text.isBlank())) {
            // Half a rectangle counts as missing input, even when the area field holds a value.
            return noValue
        }

        // at this point we know either user entered length and width or it is blank
        if (!lengthEditText.text.isBlank() && !widthEditText.text.isBlank()) {
            return (lengthEditText.text.trim().toString().toDoubleOrNull() ?: return noValue) * (widthEditText.text.trim().toString().toDoubleOrNull() ?: return noValue)
        }

        // user has only entered area value into Area text field
        if (!totalAreaEditText.text.isBlank()) {
            return totalAreaEditText.text.trim().toString().toDoubleOrNull() ?: noValue
        }

        return noValue

    }

    /**
     * When length is blank the area is treated as a square, so 400 gives a side of 20. This
     * assumes getAreaValue already accepted the inputs.
     */
    private fun getLengthValue():Double {
        // get input length value in ft or m units
        return if (!lengthEditText.text.isBlank()) {
            lengthEditText.text.trim().toString().toDouble()
        } else {
            sqrt(totalAreaEditText.text.trim().toString().toDouble())
        }
    }

    /**
     * Same square fallback as getLengthValue, so blank dimensions give equal length and width.
     */
    private fun getWidthValue():Double {
        //get input width value in ft or m units
        return if (!widthEditText.text.isBlank()) {
            widthEditText.text.trim().toString().toDouble()
        } else {
            sqrt(totalAreaEditText.text.trim().toString().toDouble())
        }
    }

    fun View.hideKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }

    /**
     * Kotlin's round sends ties to the even integer. Example: 0.14063.roundTo(3) is round(140.63)
     * / 1000 = 0.141.
     */
    private fun Double.roundTo(decimals: Int): Double {
        // round a value to x decimal places
        var multiplier = 1.0
        repeat(decimals) { multiplier *= 10 }
        return round(this * multiplier) / multiplier

    }

    /**
     * Returns bar counts as (bars across the length, bars across the width), or null after showing
     * the on-center error. Callers rely on the null to stop the calculation.
     */
    private fun barCounts(lengthValue: Double, widthValue: Double): Pair<Double, Double>? {
        // On-center spacing is in inches (12 to the foot) in English and centimeters (100 to the
        // meter) in Metric.
        val perUnit = if (mainActivity.unitSystem.value == getString(R.string.METRIC)) 100.0 else 12.0
        // The square layout needs only the width on-center field. The length on-center field is
        // ignored even if it still holds text.
        if (rebarWidthCenterEditText.text.trim().toString().toDoubleOrNull() != null && !squareRectSwitch.isChecked) {
            // same spacing in both directions, use 'rebarWidthCenter' text box
            // for both length bars and width bars
            val barSpacing = rebarWidthCenterEditText.text.trim().toString().toDouble() / perUnit
            return Pair(lengthValue / barSpacing, widthValue / barSpacing)
        }

        // The rectangle layout needs both on-center fields. If either is blank or not a number the
        // error below is shown.
        if (rebarWidthCenterEditText.text.trim().toString().toDoubleOrNull() != null && rebarLengthCenterEditText.text.trim().toString().toDoubleOrNull() != null && squareRectSwitch.isChecked) {
            // rectangular spacing, use appropriate text boxes for each axis
            val widthSpacing = rebarWidthCenterEditText.text.trim().toString().toDouble() / perUnit
            val lengthSpacing = rebarLengthCenterEditText.text.trim().toString().toDouble() / perUnit
            // The length count uses the length spacing and the width count uses the width spacing.
            return Pair(lengthValue / lengthSpacing, widthValue / widthSpacing)
        }

        userErrorInputLabel.text = msgRebarOnCenter;
        userErrorInputLabel.visibility = View.VISIBLE;
       return null
    }

    /**
     * Validation runs in a fixed order: dimensions, then stick length, then on-center, then lap.
     * Only the first failure is shown, and the earlier results stay on screen. A unit system that
     * is neither English nor Metric does nothing.
     */
    private fun calculateRebar() {
        // calculate and show the results for rebar needed
        if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
            // English/Imperial
            // if enough data is not entered in the input then show error and abort
            if (getAreaValue() == noValue) {
                userErrorInputLabel.text = msgEnterDimensions;
                userErrorInputLabel.visibility = View.VISIBLE;
                return
            }

            // if rebar length is not set in spinner or editText then show error and abort
            val rebarLength:Double = getRebarLength()
            if (rebarLength == noValue) {
                userErrorInputLabel.text = msgCustomLength;
                userErrorInputLabel.visibility = View.VISIBLE;
                return
            }

            // if rebar on center is not set then exit
            val widthValue = getWidthValue()
            val lengthValue = getLengthValue()
            val (lengthBarsCount, widthBarsCount) = barCounts(lengthValue, widthValue) ?: return
            // Bars laid across the length run the width and the reverse. Example: 20 x 10 ft at 12
            // in on center gives 20 and 10 bars, so 10*20 + 20*10 = 400 linear feet.
            val linearFeet = (widthValue * lengthBarsCount) + (lengthValue * widthBarsCount)

            // Each stick adds its length minus the lap, and the lap is in inches, so it is divided
            // by 12.0. Example: 400 ft of run with 20 ft sticks and a 12 in lap gives 400 / 19 =
            // 21.053 lengths.
            if (lapEditText.text.trim().toString().toDoubleOrNull() != null) {
                // calculate # of rebar lengths needed for lap overlap
                val lengthsNeeded: Double = (linearFeet) / ((rebarLength) - (lapEditText.text.trim()
                    .toString().toDouble() / 12.0))
                val lengthsNeededRound = lengthsNeeded.roundTo(3)
                // Uses the unrounded count, so the total stays consistent with the lap. Example:
                // 20 * 21.0526 = 421.053 ft.
                val feetNeeded = (rebarLength * lengthsNeeded).roundTo(3)
                // Bar weight here is pounds per foot and 2000 lb make a ton. Example: 421.053 *
                // 0.668 (#4) / 2000 = 0.141.
                val tonsNeeded = (feetNeeded * getBarWeight() / 2000.0).roundTo(3)
                // Truncates rather than rounds, so a custom 20.5 ft length is labelled "20ft
                // Lengths".
                val rebarLengthInt = rebarLength.toInt()

                totLinearNeeded.text =
                    getString(R.string.tot_linear_feet) + feetNeeded.toString() + " " + getString(
                        R.string.footUnit
                    )
                tonsRebarNeeded.text = getString(R.string.tons_rebar) + tonsNeeded.toString()
                rebarLengthsNeeded.text =
                    rebarLengthInt.toString() + "ft Lengths: " + lengthsNeededRound.toString()

                // set calculated flag
                calculated = true
                // hide input error label
                userErrorInputLabel.visibility = View.INVISIBLE;
            } else {
                userErrorInputLabel.text = msgOverlap;
                userErrorInputLabel.visibility = View.VISIBLE;

            }
        } else if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.METRIC)) {
            // Metric or European
            if (getAreaValue() == noValue) {
                userErrorInputLabel.text = msgEnterDimensions;
                userErrorInputLabel.visibility = View.VISIBLE;
                return
            }
            // if rebar length is not set in spinner or editText then exit
            val rebarLength:Double = getRebarLength()
            if (rebarLength == noValue) {
                userErrorInputLabel.text = msgCustomLength;
                userErrorInputLabel.visibility = View.VISIBLE;
                return
            }

            // if rebar on center is not set then exit
            val widthValue = getWidthValue()
            val lengthValue = getLengthValue()
            val (lengthBarsCount, widthBarsCount) = barCounts(lengthValue, widthValue) ?: return
            val metersNeeded = (widthValue * lengthBarsCount) + (lengthValue * widthBarsCount)

            // Same rule as the English branch, but the lap is in centimeters and is turned into
            // meters with .01.
            if (lapEditText.text.trim().toString().toDoubleOrNull() != null) {
                // calculate # of rebar lengths needed for lap overlap
                val lengthsNeeded: Double = (metersNeeded) / ((rebarLength) - (lapEditText.text.trim()
                    .toString().toDouble()*.01))
                val lengthsNeededRound = lengthsNeeded.roundTo(3)
                val rebarNeeded = (rebarLength * lengthsNeeded).roundTo(3)
                // Bar weight here is kilograms per meter, so dividing by 1000 gives tonnes.
                val tonsNeeded = (rebarNeeded * getBarWeight() / 1000.0).roundTo(3)
                // Truncates, so a custom 6.5 m length is labelled "6m Lengths".
                val rebarLengthInt = rebarLength.toInt()

                totLinearNeeded.text =
                    getString(R.string.tot_linear_meters) + rebarNeeded.toString() + " " + getString(
                        R.string.meterUnit
                    )
                tonsRebarNeeded.text = getString(R.string.ton_rebar_metric) + tonsNeeded.toString()
                rebarLengthsNeeded.text =
                    rebarLengthInt.toString() + "m Lengths: " + lengthsNeededRound.toString()

                // set calculated flag
                calculated = true
                // hide input error label
                userErrorInputLabel.visibility = View.INVISIBLE;

            } else {
                // check for overlap input error
                userErrorInputLabel.text = msgOverlap;
                userErrorInputLabel.visibility = View.VISIBLE;

            }
        }

    }

    // The field listeners are Java classes that reach these members statically, given the fragment.
    companion object {
        @JvmStatic fun getLapEditText(fragment: RebarFragment) = fragment.lapEditText
        @JvmStatic fun getCustomLengthEditText(fragment: RebarFragment) = fragment.customLengthEditText
        @JvmStatic fun getLengthEditText(fragment: RebarFragment) = fragment.lengthEditText
        @JvmStatic fun getWidthEditText(fragment: RebarFragment) = fragment.widthEditText
        @JvmStatic fun getTotalAreaEditText(fragment: RebarFragment) = fragment.totalAreaEditText
        @JvmStatic fun getRebarWidthCenterEditText(fragment: RebarFragment) = fragment.rebarWidthCenterEditText
        @JvmStatic fun getRebarLengthCenterEditText(fragment: RebarFragment) = fragment.rebarLengthCenterEditText
    }
}
