/*
 * Computes how much concrete fills a cylindrical core, from a diameter and a length typed in
 * English or metric units, as either bulk volume or a count of the bag type chosen in a spinner.
 * onCreateView binds the views and wires the listeners. It then reads the host MainActivity's
 * unitSystem LiveData and observes it, so setUnitSystem relabels the unit texts and swaps the
 * spinner's bag list on every change. The calculate handler parses the fields and works out
 * π·r²·length. It divides that by a bag volume taken from the map for the active unit system,
 * rounds with roundTo and writes the label. Any touch on an input clears the previous result
 * through resetResultLabel.
 */
package app.bag

import android.annotation.SuppressLint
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
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.appcollc.rebarcalc.MainActivity
import com.appcollc.rebarcalc.R
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.round
import unnamed.EditorDoneListener

@SuppressLint("SetTextI18n")
class CoreFragment : Fragment() {

    /**
     * These lateinit view fields are assigned only in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var calculateButton: Button
    lateinit var diameterEditText: EditText
    lateinit var totLengthInchEditText: EditText
    lateinit var totLengthFootEditText: EditText
    lateinit var diameterUnit: TextView
    lateinit var totLengthInchUnit: TextView
    lateinit var totLengthFootUnit: TextView
    lateinit var volumeOrBagsLabel: TextView
    private lateinit var userInputErrorLabel: TextView
    lateinit var mixTypeSpinner: Spinner
    private var hasResult = false // Tracks if there exists a result.
    lateinit var mainActivity: MainActivity
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * Keys must match the spinner's English item text exactly, because the lookup below uses !!
     * and throws on a missing key; values are cubic feet per bag, and the 0.0 bulk entry is never
     * a divisor since the bulk case is checked first.
     */
    private val englishBagVolumes = mapOf(
        "Bulk Concrete" to 0.0,
        "50# (0.43 cu. ft)" to 0.43,
        "55# (0.50 cu. ft)" to 0.50,
        "40# (0.30 cu. ft)" to 0.30,
        "60# (0.45 cu. ft)" to 0.45,
        "80# (0.60 cu. ft)" to 0.60
    )
    /**
     * Values are cubic meters per bag (11.7 L = 0.0117 m³), matched by key against the metric
     * spinner items.
     */
    private val metricBagVolumes = mapOf(
        "Bulk Concrete" to 0.0,
        "25kg (11.7 L)" to 0.0117,
        "30kg (14.0 L)" to 0.014
    )

    // Clears the result flag and puts the result label back to its default text.
    private fun resetResultLabel() {
        hasResult = false
        volumeOrBagsLabel.text = resources.getString(R.string.bags_needed)
    }

    /** Called when the fragment is attached, before onCreateView. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Obtained at attach time so the calculate handler can log its event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val coreFrag = inflater.inflate(R.layout.fragment_core, container, false)

        calculateButton = coreFrag.findViewById(R.id.coreCalculateButton)
        diameterEditText = coreFrag.findViewById(R.id.coreDiameterEditText)
        totLengthInchEditText = coreFrag.findViewById(R.id.coreTotLengthInchEditText)
        totLengthFootEditText = coreFrag.findViewById(R.id.coreTotalLengthFootEditText)
        diameterUnit = coreFrag.findViewById(R.id.coreDiameterUnitTextView)
        totLengthInchUnit = coreFrag.findViewById(R.id.coreTotLengthInchUnitTextView)
        totLengthFootUnit = coreFrag.findViewById(R.id.coreTotLengthFootTextView)
        volumeOrBagsLabel = coreFrag.findViewById(R.id.coreBagsNeededTextView)
        userInputErrorLabel = coreFrag.findViewById(R.id.coreUserInputErrorLabel)
        mixTypeSpinner = coreFrag.findViewById(R.id.coreMixTypeSpinner)

        // Returning false leaves the touch unconsumed, so the field still gets focus and cursor
        // handling after the result is cleared.
        totLengthInchEditText.setOnTouchListener { _, _ ->
            resetResultLabel()
            false
        }

        totLengthInchEditText.setOnEditorActionListener(EditorDoneListener(0, this))
        totLengthFootEditText.setOnTouchListener { _, _ ->
            resetResultLabel()
            false
        }

        totLengthFootEditText.setOnEditorActionListener(EditorDoneListener(1, this))
        diameterEditText.setOnTouchListener { _, _ ->
            resetResultLabel()
            false
        }

        diameterEditText.setOnEditorActionListener(EditorDoneListener(2, this))
        mixTypeSpinner.setOnTouchListener { _, _ ->
            resetResultLabel()
            false
        }

        // The error label starts hidden and is shown only by a failed parse in the calculate
        // handler.
        userInputErrorLabel.visibility = View.INVISIBLE

        calculateButton.setOnClickListener {
            // The keyboard is hidden and all fields lose focus before their text is read.
            hideKeyboard(coreFrag)
            diameterEditText.clearFocus()
            totLengthFootEditText.clearFocus()
            totLengthInchEditText.clearFocus()
            userInputErrorLabel.visibility = View.INVISIBLE

            // The when yields the error label's visibility. It is VISIBLE when the diameter or the
            // length field in use is not a number, and INVISIBLE after a result is written.
            userInputErrorLabel.visibility = when {
                // If the fragment has no context, this and the metric test both compare against
                // null and fall through to the else branch.
                mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH) -> {

                    if (diameterEditText.text.trim().toString().toDoubleOrNull() == null) {
                        View.VISIBLE
                    }
                    else {
                        // English diameter is entered in inches; dividing by 12 gives feet so the
                        // volume comes out in cubic feet.
                        val coreDiameterFt = diameterEditText.text.trim().toString().toDouble() / 12
                        // The inch field wins whenever it is non-empty (checked before trimming),
                        // so a spaces-only inch field is chosen and then fails to parse, showing
                        // the error.
                        if ((if (totLengthInchEditText.text.isNotEmpty()) totLengthInchEditText else totLengthFootEditText).text.trim().toString().toDoubleOrNull() == null) {
                            View.VISIBLE
                        }
                        else {
                            val totCoreLengthFt = if (totLengthInchEditText.text.isNotEmpty()) {
                                totLengthInchEditText.text.trim().toString().toDouble() / 12
                            } else {
                                totLengthFootEditText.text.trim().toString().toDouble()
                            }
                            // Example: diameter 4 in gives 0.3333 ft and radius 0.16667, area
                            // 0.087266 sq ft; length 12 in gives 1 ft, so volume is 0.087266 cu
                            // ft.
                            val coreRadius = coreDiameterFt / 2
                            val areaOfCore = PI * coreRadius.pow(2)
                            val volumeOfCore = totCoreLengthFt * areaOfCore

                            volumeOrBagsLabel.text = StringBuilder().apply {
                                val numVolume: Double
                                if (mixTypeSpinner.selectedItem.toString() == "Bulk Concrete") {
                                    // 0.037037 is about 1/27, converting cubic feet to cubic
                                    // yards; the example gives 0.003232, rounded to 0.003.
                                    numVolume = roundTo(volumeOfCore * 0.037037, 3)
                                    append("Cubic Yards of Concrete:")
                                } else {
                                    // With the 80# bag (0.60 cu ft) the example gives 0.14544,
                                    // rounded to 0.145 bags; the count is fractional, not rounded
                                    // up to whole bags.
                                    numVolume = roundTo(
                                        volumeOfCore / englishBagVolumes[mixTypeSpinner.selectedItem.toString()]!!,
                                        3
                                    )
                                    append(resources.getString(R.string.bags_needed))
                                }
                                // The Double is appended through its string form, directly after
                                // the label text.
                                append(numVolume)
                            }.toString()
                            hasResult = true
                            View.INVISIBLE
                        }
                    }

                }
                mainActivity.unitSystem.value == context?.resources?.getString(R.string.METRIC) -> {

                    if (diameterEditText.text.trim().toString().toDoubleOrNull() == null) {
                        View.VISIBLE
                    }
                    else {
                        // Metric diameter is in centimeters, divided by 100 to get meters; the
                        // first length field is also centimeters, while the second is already
                        // meters.
                        val coreDiameterM = diameterEditText.text.trim().toString().toDouble() / 100
                        if ((if (totLengthInchEditText.text.isNotEmpty()) totLengthInchEditText else totLengthFootEditText).text.trim().toString().toDoubleOrNull() == null) {
                            View.VISIBLE
                        }
                        else {
                            val totCoreLengthM = if (totLengthInchEditText.text.isNotEmpty()) {
                                totLengthInchEditText.text.trim().toString().toDouble() / 100
                            } else {
                                totLengthFootEditText.text.trim().toString().toDouble()
                            }
                            // Example: diameter 10 cm and length 50 cm give radius 0.05 m, area
                            // 0.007854 m² and volume 0.003927 m³; a 25kg bag (0.0117 m³) gives
                            // 0.33564, shown as 0.336.
                            val coreRadius = coreDiameterM / 2
                            val areaOfCore = PI * coreRadius.pow(2)
                            val volumeOfCore= totCoreLengthM * areaOfCore

                            volumeOrBagsLabel.text = StringBuilder().apply {
                                val numVolume: Double
                                if (mixTypeSpinner.selectedItem.toString() == "Bulk Concrete") {
                                    // Metric volume is already in cubic meters, so bulk needs only
                                    // rounding.
                                    numVolume = roundTo(volumeOfCore, 3)
                                    append("Cubic Meters of Concrete: ")
                                } else {
                                    numVolume = roundTo(
                                        volumeOfCore / metricBagVolumes[mixTypeSpinner.selectedItem.toString()]!!,
                                        3
                                    )
                                    append(resources.getString(R.string.bags_needed))
                                }
                                append(numVolume)
                            }.toString()
                            hasResult = true
                            View.INVISIBLE
                        }
                    }

                }
                else -> {
                    // An unrecognised unit system writes no result but still sets the flag and
                    // hides the error.
                    hasResult = true
                    View.INVISIBLE
                }
            }
            // Logged on every click, whether the input parsed or not.
            firebaseAnalytics.logEvent("CalculateCore",null)
        }

        // The host must be a MainActivity whose unitSystem already holds a value, or the cast or
        // the !! throws.
        mainActivity = activity as MainActivity
        setUnitSystem(mainActivity.unitSystem.value!!)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed.
        mainActivity.unitSystem.observe(viewLifecycleOwner, Observer {
            setUnitSystem(it!!)
        })
        return coreFrag
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Any string other than the two unit resources returns early, leaving labels and spinner
     * unchanged; the string-array items must match the keys of the matching volume map.
     */
    fun setUnitSystem(newUnitSys: String) {
        val bagListArrayId: Int
        when (newUnitSys) {
            resources.getString(R.string.ENGLISH) -> {
                diameterUnit.text = resources.getString(R.string.inchUnit)
                totLengthInchUnit.text = resources.getString(R.string.inchUnit)
                totLengthFootUnit.text = resources.getString(R.string.footUnit)
                bagListArrayId = R.array.coreBagListEnglish
            }
            resources.getString(R.string.METRIC) -> {
                diameterUnit.text = resources.getString(R.string.centimeterUnit)
                totLengthInchUnit.text = resources.getString(R.string.centimeterUnit)
                totLengthFootUnit.text = resources.getString(R.string.meterUnit)
                bagListArrayId = R.array.coreBagListMetric
            }
            else -> return
        }

        // A fresh adapter replaces the old one, so the spinner's previous selection is not carried
        // over.
        ArrayAdapter.createFromResource(
            requireContext(),
            bagListArrayId,
            R.layout.simple_spinner_centered
        ).also { adapter ->
            mixTypeSpinner.adapter = adapter
        }
    }

    // Function that hides the keyboard while calculate button clicked.
    fun hideKeyboard(view: View) {
        // The token comes from the view's window, so the view must be attached for the keyboard to
        // be hidden.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * The loop builds 10^places (3 gives 1000); 0.14544 × 1000 rounds to 145, returning 0.145.
     * kotlin.math.round sends exact halves to the even neighbour, and zero or negative places
     * round to a whole number.
     */
    private fun roundTo(num: Double, places: Int): Double {
        var number = 1.0
        for (i in 0 until places) {
            number *= 10.0
        }
        return round(num * number) / number
    }

    // The field listeners are Java classes that reach these members statically, given the fragment.
    companion object {
        /**
         * Each getter returns the lateinit field, so calling one before onCreateView throws.
         */
        @JvmStatic fun getTotLengthInchEditText(fragment: CoreFragment) = fragment.totLengthInchEditText
        @JvmStatic fun getTotLengthFootEditText(fragment: CoreFragment) = fragment.totLengthFootEditText
        @JvmStatic fun getDiameterEditText(fragment: CoreFragment) = fragment.diameterEditText
    }
}
