package app.bag

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.appcollc.rebarcalc.MainActivity
import com.appcollc.rebarcalc.R
import com.google.firebase.analytics.FirebaseAnalytics

/* Prompts for slab length and width (or total area) and thickness.
It then computes and displays the volume of concrete in cubic yards or cubic meters.
 */
class SlabFragment: Fragment() {
    // sharedPref holds the unit system preference; loaded onResume.
    lateinit var sharedPref: SharedPreferences
    @JvmField var calculated = false

    private val defaultThickness : Double = 4.0
    private val invalidValue : Double = -1.0

    private lateinit var lengthEditText: EditText
    private lateinit var widthEditText: EditText
    private lateinit var totalAreaEditText: EditText
    private lateinit var thicknessEditText: EditText

    private lateinit var lengthUnitTextView: TextView
    private lateinit var widthUnitTextView: TextView
    private lateinit var totalAreaUnitTextView: TextView
    private lateinit var thicknessUnitTextView: TextView

    private lateinit var volumeConcreteLabel: TextView
    private lateinit var userInputErrorLabel: TextView
    private lateinit var calculateButton: Button

    private lateinit var unitLabelFootMeterElements: Array<TextView>      // An array containing UI text view fields that need to be updated when units used (either Feet, or Meters) is changed.
    private lateinit var unitLabelInchCmElements: Array<TextView>         // Same, but changed when units used (either inches, or cm) is changed.
    private lateinit var mainActivity: MainActivity
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun onAttach(context: Context) {   // Called by framework before onCreateView
        super.onAttach(context)
        // The analytics instance is obtained here so it exists before any click handler set up in
        // onCreateView can log an event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val slabFrag = inflater.inflate(R.layout.fragment_slab, container, false)

        // Determine units used to display. Note that a mainActivity.unitSystem observer is setup at the end
        // to update displayed units in real-time as they are changed elsewhere.

        lengthEditText = slabFrag.findViewById<EditText>(R.id.slLengthEditText)
        widthEditText = slabFrag.findViewById<EditText>(R.id.slWidthEditText)
        totalAreaEditText = slabFrag.findViewById<EditText>(R.id.slTotalAreaEditText)
        thicknessEditText = slabFrag.findViewById<EditText>(R.id.slThicknessEditText)
        lengthUnitTextView = slabFrag.findViewById<TextView>(R.id.slLengthUnit)
        widthUnitTextView = slabFrag.findViewById<TextView>(R.id.slWidthUnit)
        totalAreaUnitTextView = slabFrag.findViewById<TextView>(R.id.slTotalAreaUnit)
        thicknessUnitTextView = slabFrag.findViewById<TextView>(R.id.slThicknessUnit)

        volumeConcreteLabel = slabFrag.findViewById<TextView>(R.id.slVolumeConcreteTextView)
        userInputErrorLabel = slabFrag.findViewById<TextView>(R.id.slUserInputErrorLabel)

        calculateButton = slabFrag.findViewById<Button>(R.id.slCalculateButton)

        userInputErrorLabel.visibility = View.INVISIBLE

        // Each field passes its own index to its listeners: 0 total area, 1 length, 2 width, 3
        // thickness.
        totalAreaEditText.setOnTouchListener(FieldTouchListener(0, this))
        totalAreaEditText.setOnEditorActionListener(FieldEditorActionListener(0, this))

        lengthEditText.setOnTouchListener(FieldTouchListener(1, this))
        lengthEditText.setOnEditorActionListener(FieldEditorActionListener(1, this))

        widthEditText.setOnTouchListener(FieldTouchListener(2, this))
        widthEditText.setOnEditorActionListener(FieldEditorActionListener(2, this))

        thicknessEditText.setOnTouchListener(FieldTouchListener(3, this))
        thicknessEditText.setOnEditorActionListener(FieldEditorActionListener(3, this))

        unitLabelFootMeterElements = arrayOf(lengthUnitTextView, widthUnitTextView)
        unitLabelInchCmElements = arrayOf(thicknessUnitTextView)

        mainActivity = activity as MainActivity // Used to get units.
        // This must run after the label arrays above are built, because setUnitSystem iterates
        // over them. The `!!` requires the activity to have set unitSystem before this view is
        // created.
        setUnitSystem(mainActivity.unitSystem.value!!)

        calculateButton.setOnClickListener  {
            hideKeyboard(slabFrag)
            lengthEditText.clearFocus()
            widthEditText.clearFocus()
            totalAreaEditText.clearFocus()
            thicknessEditText.clearFocus()

            userInputErrorLabel.visibility = View.INVISIBLE

            // On invalid input the error label stays visible and the calculated flag is left unchanged.
            run calculation@{
                if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {

                    val totalSquareFeet : Double = computeArea()

                    // The sentinel is compared exactly, so any area that equals -1.0 is treated as
                    // invalid input.
                    if (totalSquareFeet == invalidValue) {
                        userInputErrorLabel.visibility = View.VISIBLE
                        return@calculation

                    } else {
                        // Square feet divided by 9 gives square yards. For example, a 10 ft by 10
                        // ft slab is 100 sq ft, which is 11.111 sq yd.
                        val squareYards : Double = totalSquareFeet.div(9.0)

                        val thicknessYards = if (thicknessEditText.text.trim().toString().toDoubleOrNull() != null) {
                            // Inches divided by 36 gives yards, so square yards times this is
                            // cubic yards. For example, 4 in is 0.1111 yd, and 11.111 × 0.1111
                            // rounds to 1.235 cu yd.
                            thicknessEditText.text.trim().toString().toDouble().div(36.0)
                        } else {
                            // A blank or non-numeric thickness is replaced by the default, so the
                            // field shows the value the result was actually computed from.
                            thicknessEditText.setText(defaultThickness.toString())
                            defaultThickness.div(36.0)
                        }

                        val cuYd = (thicknessYards * squareYards).roundTo(3)

                        volumeConcreteLabel.text = resources.getString(R.string.cubic_yards_concrete) + cuYd.toString()
                    }

                } else if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.METRIC)) {
                    val totalSquareMeters : Double = computeArea()

                    if (totalSquareMeters == invalidValue) {
                        userInputErrorLabel.visibility = View.VISIBLE
                        return@calculation

                    } else {
                        val thicknessMeters = if (thicknessEditText.text.trim().toString().toDoubleOrNull() != null) {
                            // Centimetres divided by 100 gives metres. For example, 100 m² at 4 cm
                            // is 100 × 0.04 = 4.0 m³.
                            thicknessEditText.text.trim().toString().toDouble().div(100.0)
                        } else {
                            thicknessEditText.setText(defaultThickness.toString())
                            defaultThickness.div(100.0)
                        }

                        val cuMeters = (thicknessMeters * totalSquareMeters).roundTo(3)

                        volumeConcreteLabel.text = resources.getString(R.string.cubic_meters_concrete) + cuMeters.toString()
                    }
                }
                // This is reached whenever neither branch returned early, including when the unit
                // system matches neither string and the label was left untouched.
                calculated = true           // flag to indicate calculations have been performed since last update to values.
                userInputErrorLabel.visibility = View.INVISIBLE
            }

            firebaseAnalytics.logEvent("CalculateSlab", null)
        }

        // Setup observer to get updates to Units if they are changed elsewhere.
        val unitSystemObserver = Observer<String> { newUnitSystem ->
            setUnitSystem(newUnitSystem!!)
        }

        // The observer fires again whenever the fragment becomes active, so the labels are
        // re-applied to the current unit system.
        mainActivity.unitSystem.observe(viewLifecycleOwner, unitSystemObserver)

        return slabFrag
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // On first use, English is stored as the unit preference. apply() writes asynchronously,
        // so a read right after may still see the old file contents.
        sharedPref = activity!!.getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)

        val unitPref = sharedPref.getString(resources.getString(R.string.UNIT_SYSTEM), resources.getString(R.string.FIRST_USE))

        if (unitPref == resources.getString(R.string.FIRST_USE)) {
            with(sharedPref.edit()) {
                putString(resources.getString(R.string.UNIT_SYSTEM), resources.getString(R.string.ENGLISH))
                apply()
            }
        }
    }

    /**
     * This clears the result to its bare label and marks the result as not calculated.
     */
    fun resetVolumeLabel() {
        calculated = false
        if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
            volumeConcreteLabel.text = resources.getString(R.string.cubic_yards_concrete)

        } else {
            volumeConcreteLabel.text= resources.getString(R.string.cubic_meters_concrete)

        }
    }


    // Use to convert between Eng and Metric
    fun setUnitSystem(newUnitSys: String) {
        // If the string matches neither system, the method returns before touching any labels, so
        // the previous units stay on screen.
        var unitToDisplay : Int = 0

        if (newUnitSys  == resources.getString(R.string.ENGLISH)) {

            unitLabelFootMeterElements.forEach {
                it.text = resources.getString(R.string.footUnit)
            }

            unitLabelInchCmElements.forEach {
                it.text = resources.getString(R.string.inchUnit)
            }

            unitToDisplay = R.string.ft_squared

        } else if (newUnitSys == resources.getString(R.string.METRIC)) {
            unitLabelFootMeterElements.forEach {
                it.text = resources.getString(R.string.meterUnit)
            }

            unitLabelInchCmElements.forEach {
                it.text = resources.getString(R.string.centimeterUnit)
            }

            unitToDisplay = R.string.meter_squared
        } else {
            return
        }



        // The resource text is parsed as HTML so that markup written into the string renders.
        // getText().toString() drops styled spans, so the markup must appear literally in the
        // string.
        totalAreaUnitTextView.text = HtmlCompat.fromHtml(
                resources.getText(unitToDisplay).toString(),
                HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }


    // Method called when Calculate button is pressed.
    // Returns length times width when both are populated, otherwise the total area when it is populated.
    //  If only one of length and width is populated, or nothing is, returns invalidValue. This is used to detect invalid user input.
    private fun computeArea() : Double {
        // Length and width are checked before total area, so when both are filled the product wins
        // and the total area is ignored. Exactly one of length or width filled is an error even if
        // total area is filled.
        if (lengthEditText.text.isBlank() && (widthEditText.text.isBlank() && totalAreaEditText.text.isBlank())) {
            return invalidValue //signal error
        } else if (!lengthEditText.text.isBlank() && widthEditText.text.isBlank()) {
            return invalidValue
        } else if (lengthEditText.text.isBlank() && !widthEditText.text.isBlank()) {
            return invalidValue
        } else if (!lengthEditText.text.isBlank() && !widthEditText.text.isBlank()) {
            // Text that is not a number returns invalidValue.
            return (lengthEditText.text.trim().toString().toDoubleOrNull() ?: return invalidValue) * (widthEditText.text.trim().toString().toDoubleOrNull() ?: return invalidValue)
        } else if (!totalAreaEditText.text.isBlank()) {
            return totalAreaEditText.text.trim().toString().toDoubleOrNull() ?: invalidValue
        }
        return invalidValue //signal error
    }

    // Extension method to round a double to the given number of decimal places:
    private fun Double.roundTo(places : Int) : Double {
        var multiplier : Double = 1.0
        for (index in 0 until places) {
            multiplier *= 10
        }
        // The multiplier is 10^places. rint rounds halves to the even neighbour, so 2.5 becomes 2,
        // but 1234.5679 still becomes 1235 and gives 1.235.
        return Math.rint(this * multiplier) / multiplier
    }

    // The field listeners are Java classes that reach these members statically, given the fragment.
    companion object {
        @JvmStatic fun getTotalAreaEditText(fragment: SlabFragment) = fragment.totalAreaEditText
        @JvmStatic fun getLengthEditText(fragment: SlabFragment) = fragment.lengthEditText
        @JvmStatic fun getWidthEditText(fragment: SlabFragment) = fragment.widthEditText
        @JvmStatic fun getThicknessEditText(fragment: SlabFragment) = fragment.thicknessEditText
    }
}
