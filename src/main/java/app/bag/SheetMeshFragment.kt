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

class SheetMeshFragment : Fragment() {

    // Editable user inputs
    private lateinit var lengthEditText: EditText
    private lateinit var widthEditText: EditText
    private lateinit var totalAreaEditText: EditText
    private lateinit var percentLapEditText: EditText
    private lateinit var customLengthEditText: EditText
    private lateinit var customWidthEditText: EditText

    private lateinit var sheetSizeSpinner: Spinner

    // Labels and dynamic units text areas
    private lateinit var lengthUnitTextView: TextView
    private lateinit var widthUnitTextView: TextView
    private lateinit var totAreaUnitTextView: TextView
    private lateinit var customLengthUnitTextView: TextView
    private lateinit var customWidthUnitTextView: TextView

    private lateinit var customSizeTextView: TextView
    private lateinit var customSizeXTextView: TextView
    private lateinit var sheetSizeTextView: TextView

    // Results and error message
    private lateinit var sheetsRequired: TextView
    private lateinit var userErrorInputLabel: TextView

    // Calculate button
    private lateinit var calculateButton: Button

    // Collections of views shown/hidden together
    private lateinit var customSizeElements: Array<TextView>
    private lateinit var unitLabelFootMeterElements: Array<TextView>

    // Host activity holding the shared unit system
    private lateinit var mainActivity: MainActivity

    // Analytics
    private lateinit var firebaseAnalytics: FirebaseAnalytics

    /**
     * The analytics instance is set on attach, before the view and the Calculate button exist.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    // Sheet size map key = size description visible to user
    // Sheet size map val = sheet area in square feet
    private val sheetSizeMap = mapOf("8\' x 15\'" to 120.0, "4\' x 8\'" to 32.0)

    /**
     * Sentinel for a missing or incomplete input, compared with == to skip later steps.
     */
    private val invalidValue: Double = -1.0

    // Number of decimal places in rounded output
    private val resultDecimalPlaces = 3

    // Error messages
    private val lengthWidthErrorMessage = "You must enter length and width or" + "\n" + "square footage as numbers to calculate"
    private val overlapErrorMessage = "You must enter amount of overlap" + "\n" + "between sheets"
    private val customSizeErrorMessage = "You must enter length and width" + "\n" + " for the custom sheet size"

    override fun onCreateView (
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_sheet_mesh, container, false)

        /* Initialize class view variables */

        // User inputs
        lengthEditText = rootView.findViewById(R.id.smLengthEditText)
        widthEditText = rootView.findViewById(R.id.smWidthEditText)
        totalAreaEditText = rootView.findViewById(R.id.smTotalAreaEditText)
        percentLapEditText = rootView.findViewById(R.id.smPercentLapEditText)
        customLengthEditText = rootView.findViewById(R.id.smCustomLengthEditText)
        customWidthEditText = rootView.findViewById(R.id.smCustomWidthEditText)

        sheetSizeSpinner = rootView.findViewById(R.id.smSheetSizeSpinner)

        // Labels and dynamic text areas
        sheetSizeTextView = rootView.findViewById(R.id.smSheetSizeLabel)
        lengthUnitTextView = rootView.findViewById(R.id.smLengthUnit)
        widthUnitTextView = rootView.findViewById(R.id.smWidthUnit)
        totAreaUnitTextView = rootView.findViewById(R.id.smTotAreaUnit)
        customLengthUnitTextView = rootView.findViewById(R.id.smCustomLengthUnit)
        customWidthUnitTextView = rootView.findViewById(R.id.smCustomWidthUnit)
        customSizeTextView = rootView.findViewById(R.id.smCustomSizeLabel)
        customSizeXTextView = rootView.findViewById(R.id.smCustomSizeX)

        // Results and error message
        sheetsRequired = rootView.findViewById(R.id.smSheetsRequired)
        userErrorInputLabel = rootView.findViewById(R.id.smUserInputErrorLabel)

        // Calculate button
        calculateButton = rootView.findViewById(R.id.smCalculateButton)

        // These views are always shown or hidden as one group. The spinner listener and
        // updateUnitSystem both toggle this array.
        customSizeElements = arrayOf(customSizeTextView, customLengthEditText, customLengthUnitTextView, customSizeXTextView, customWidthEditText, customWidthUnitTextView)

        for (i in customSizeElements.indices) {
            // Custom size fields start hidden and appear only for the "Other" sheet size or in
            // metric mode.
            customSizeElements[i].visibility = View.GONE
        }

        // Set invisible Error label
        userErrorInputLabel.visibility = View.INVISIBLE

        /**
         * Set the listener functions of the edit fields.
         **/
        // Total Area EditText fields
        totalAreaEditText.setOnTouchListener(SheetMeshTouchListener(2,this))
        totalAreaEditText.setOnEditorActionListener(SheetMeshEditorActionListener(2, this))

        // Length EditText fields
        lengthEditText.setOnTouchListener(SheetMeshTouchListener(3,this))
        lengthEditText.setOnEditorActionListener(SheetMeshEditorActionListener(3, this))

        // Width EditText fields
        widthEditText.setOnTouchListener(SheetMeshTouchListener(4,this))
        widthEditText.setOnEditorActionListener(SheetMeshEditorActionListener(4, this))

        // Percent EditText fields
        percentLapEditText.setOnTouchListener(SheetMeshTouchListener(5,this))
        percentLapEditText.setOnEditorActionListener(SheetMeshEditorActionListener(5, this))

        // Custom length EditText fields
        customLengthEditText.setOnTouchListener(SheetMeshTouchListener(6,this))
        customLengthEditText.setOnEditorActionListener(SheetMeshEditorActionListener(0, this))

        // Custom width EditText fields
        customWidthEditText.setOnTouchListener(SheetMeshTouchListener(0,this))
        customWidthEditText.setOnEditorActionListener(SheetMeshEditorActionListener(1, this))

        // Spinner
        sheetSizeSpinner.setOnTouchListener(SheetMeshTouchListener(1,this))

        // Listen for press of on-screen Calculate button
        calculateButton.setOnClickListener {

            // Dismiss the on-screen keyboard.
            hideKeyboard(rootView)

            // Clear the focus from the editText fields to dismiss the cursor
            lengthEditText.clearFocus()
            // Only these four fields lose focus here. The custom length and width fields keep
            // theirs.
            widthEditText.clearFocus()
            totalAreaEditText.clearFocus()
            percentLapEditText.clearFocus()

            // Determine whether to use length and width or total area for calculation.
            // Error handling for length and width input.
            var areaInputValue = when {
                // The branch order matters: total area is used only when length and width are both
                // empty, and a filled length and width pair wins over any total area. Each of the
                // first three branches returns invalidValue, which stops the rest of the
                // calculation, as does text that is not a number.
                lengthEditText.text.isNullOrEmpty() && widthEditText.text.isNullOrEmpty() && totalAreaEditText.text.isNullOrEmpty() -> invalidValue
                lengthEditText.text.isNullOrEmpty() && !widthEditText.text.isNullOrEmpty() -> invalidValue
                !lengthEditText.text.isNullOrEmpty() && widthEditText.text.isNullOrEmpty() -> invalidValue
                // Neither length nor width given, so use the total area
                lengthEditText.text.isNullOrEmpty() && widthEditText.text.isNullOrEmpty() -> totalAreaEditText.text.toString().trim().toDoubleOrNull() ?: invalidValue
                else -> lengthEditText.text.toString().trim().toDoubleOrNull()?.let { widthEditText.text.toString().trim().toDoubleOrNull()?.times(it) } ?: invalidValue
            }

            // Show an error if the area inputs are invalid
            if (areaInputValue == invalidValue) {
                // When the area is invalid, the overlap and sheet size inputs are not checked.
                // Only this message is shown.
                userErrorInputLabel.text = lengthWidthErrorMessage
                userErrorInputLabel.visibility = View.VISIBLE
            }
            else {
                // An empty or non-numeric overlap field blocks the calculation. The sheet size is
                // then never read, and only the overlap message is shown.
                if (percentLapEditText.text.toString().trim().toDoubleOrNull() != null) {
                    // Add provision to overlap at each length of sheet.
                    val overlapDecimal = percentLapEditText.text.toString().trim().toDouble() / 100.0
                    // The overlap percentage scales the whole area once. For example, 100 with 10
                    // entered becomes 100 + 0.10 * 100 = 110.
                    areaInputValue += overlapDecimal * areaInputValue

                    // Obtain the squared sheet size for the user selection from Spinner.
                    val sheetArea = if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.ENGLISH)) {
                        // Set the Sheet Area based on the selection.
                        if (sheetSizeSpinner.selectedItem.toString() == "Other") {
                            // Sheet size is custom - use length and width.
                            // Error handling for custom sheet input
                            if (customLengthEditText.text.toString().trim().toDoubleOrNull() == null || customWidthEditText.text.toString().trim().toDoubleOrNull() == null) {
                                // Display error on screen and set sheet size to invalidValue (for calculation bypass)
                                userErrorInputLabel.text = customSizeErrorMessage
                                // Returning invalidValue here skips the division below while this
                                // error stays on screen.
                                userErrorInputLabel.visibility = View.VISIBLE
                                invalidValue
                            } // Inputs are all present
                            else {

                                // Sheet size is English units so calculate as ft x ft.
                                customLengthEditText.text.toString().trim().toDouble() * customWidthEditText.text.toString().trim().toDouble()
                            }
                        }
                        else {
                            // Preset sizes are looked up by the exact spinner text. The map holds
                            // areas in square feet, for example 8 x 15 = 120, so any spinner entry
                            // missing from the map throws here.
                            sheetSizeMap[sheetSizeSpinner.selectedItem.toString()]!!
                        }
                    } // End English unit sheet size
                    else {        // Metric units
                        // In metric mode the spinner is hidden, so the sheet area always comes
                        // from the custom length and width, read as square meters.
                        if (mainActivity.unitSystem.value == context?.resources?.getString(R.string.METRIC)) {
                            // Error handling for custom sheet input
                            if (customLengthEditText.text.toString().trim().toDoubleOrNull() == null || customWidthEditText.text.toString().trim().toDoubleOrNull() == null) {
                                // Display error on screen and set sheet size to invalidValue (for calculation bypass)
                                userErrorInputLabel.text = customSizeErrorMessage
                                userErrorInputLabel.visibility = View.VISIBLE
                                invalidValue
                            }
                            else {
                                // Unit system is metric so sheet size is in meters squared.
                                customLengthEditText.text.toString().trim().toDouble() * customWidthEditText.text.toString().trim().toDouble()
                            }
                        }
                        else {
                            // A unit system that is neither English nor metric gives no sheet
                            // area, and the calculation below is skipped.
                            invalidValue
                        }
                    }

                    // Check if an error has occurred in one of the custom sizes and
                    // ignore rest of calculation if so
                    if (sheetArea != invalidValue) {
                        // Perform the calculation.
                        val sheetsRequiredValue = areaInputValue / sheetArea

                        // Use rounding trick to set required digits
                        var resultRoundMultiplier = 1.0

                        // Builds 10 raised to resultDecimalPlaces, which is 1000 for 3 places.
                        for (i in 0 until resultDecimalPlaces) {
                            resultRoundMultiplier *= 10.0
                        }

                        // The result keeps resultDecimalPlaces decimal places. For example,
                        // 110 / 32 = 3.4375 becomes 3437.5, and rint rounds that tie to the even
                        // 3438, so the result shows 3.438.
                        val sheetsRequiredValueRounded = Math.rint(sheetsRequiredValue * resultRoundMultiplier) / resultRoundMultiplier

                        /* Output the result. Use the resource string to allow for unit labels */
                        sheetsRequired.text = resources.getString(R.string.sheets_required) + sheetsRequiredValueRounded

                        // Remove any previous error from screen
                        userErrorInputLabel.visibility = View.INVISIBLE
                    } // End sheet area not in error
                } // End definite lap given
                else {
                    // Error handling for overlap: provide warning text to user
                    userErrorInputLabel.text = overlapErrorMessage
                    userErrorInputLabel.visibility = View.VISIBLE
                }
            } // End definite lengthWidth inputs
            // The event is logged on every press, including presses that end in an input error.
            firebaseAnalytics.logEvent("CalculateSheetMesh", null)
        } // End Calculate on screen button press

        // Show or hide the custom size inputs based on the spinner selection
        sheetSizeSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parentView: AdapterView<*>?,
                                        selectedItemView: View?,
                                        position: Int,
                                        id: Long) {

                // Show input elements for 'Other' value for Sheet Size

                if (sheetSizeSpinner.getItemAtPosition(position) == resources.getString(R.string.other)) {
                    /* User wants custom size so show the input fields */
                    for (customEl in customSizeElements) {
                        customEl.visibility = View.VISIBLE
                    }
                } // End "Other" selected in Spinner
                else {
                    // customLengthEditText stands in for the whole group, so the group is hidden
                    // only if it is currently shown.
                    if (customLengthEditText.visibility == View.VISIBLE) {
                        /* Hide previous custom size inputs */
                        for (i in customSizeElements.indices) {
                            customSizeElements[i].visibility = View.GONE
                        }
                    } // End custom size fields are visible
                } // End other value chosen from Spinner
            } // End onItemSelected

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            } // End onNothingSelected other option
        } // End "Other" from Sheet Size Spinner

        // Arrays for elements with label text
        unitLabelFootMeterElements = arrayOf<TextView>(lengthUnitTextView, widthUnitTextView, customLengthUnitTextView, customWidthUnitTextView)

        // Observe unit system source to update UI elements accordingly
        mainActivity = activity as MainActivity
        // unitSystem must already hold a value when the view is created, or the !! throws. This
        // call has to follow the assignment of unitLabelFootMeterElements, because
        // updateUnitSystem loops over that array.
        updateUnitSystem(mainActivity.unitSystem.value!!)

        // Create an observer that updates the UI when the data changes.
        val unitSystemObserver = Observer<String> { newUnitSys ->
            updateUnitSystem(newUnitSys!!)
        }

        // Observe the LiveData
        mainActivity.unitSystem.observe(viewLifecycleOwner, unitSystemObserver)

        // Return the view for the fragment
        return rootView
    } // End onCreateView

    override fun onDetach() {
        super.onDetach()
    } // End onDetach

    private fun updateUnitSystem(newUnitSys: String) {
        /* Updates the UI when the user switches unit type. */
        // Careful with implicit casting String <=> CharSequence
        if (newUnitSys == resources.getString(R.string.ENGLISH)) {
            // Change Labels
            for (view in unitLabelFootMeterElements) {  // TextViews support implicit cast to CharSequence here
                view.text = resources.getString(R.string.footUnit)
            } // End views to English units

            totAreaUnitTextView.text = HtmlCompat.fromHtml(resources.getText(R.string.ft_squared).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)    // Must use toString() for the HTML conversion!

            // Reset the results label whenever a major unit change occurs
            resetSheetsRequired()

            // Show the sheet size selection
            sheetSizeSpinner.visibility = View.VISIBLE
            // The label is shown and hidden together with the spinner.
            sheetSizeTextView.visibility = View.VISIBLE

            // Hide custom sizes
            sheetSizeSpinner.setSelection(0)

            // Reset the sheetSizeSpinner ArrayAdapter for English unit options
            sheetSizeSpinner.adapter = ArrayAdapter.createFromResource(requireContext(), R.array.sheetMeshPickOption, R.layout.simple_spinner_centered)

            // Now de-activate custom fields
            for (customEl in customSizeElements) {
                // Metric mode leaves the custom fields visible, so switching back to English must
                // hide them again.
                customEl.visibility = View.GONE
            }
        } // End switch to English unit system
        else {
            if (newUnitSys == resources.getString(R.string.METRIC)) {
                for (view in unitLabelFootMeterElements) {
                    view.text = resources.getString(R.string.meterUnit)
                }

                totAreaUnitTextView.text = HtmlCompat.fromHtml(resources.getText(R.string.meter_squared).toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)  // Must use toString() for the HTML conversion!

                // De-activate fields
                resetSheetsRequired()
                // In metric mode there are no preset sizes, so the spinner and its label are
                // hidden and custom size is the only sheet input.
                sheetSizeSpinner.visibility = View.GONE
                sheetSizeTextView.visibility = View.GONE
                // Now show custom fields
                for (customEl in customSizeElements) {
                    customEl.visibility = View.VISIBLE
                }
            }
        } // End switch to metric unit system
    } // End updateUnitSystem

    // Function to hide the keyboard
    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token comes from the fragment's root view, so the keyboard is dismissed for
        // whichever field had focus.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // Reset the sheets required label text when unit switch occurs
    fun resetSheetsRequired() {
        // The label is reset to the bare prefix that the calculation appends its result to, so a
        // number in the old units is not left on screen.
        sheetsRequired.text = resources.getString(R.string.sheets_required)
    }

    // The field listeners are Java classes that reach these members statically, given the fragment.
    companion object {
        @JvmStatic fun getCustomLengthEditText(fragment: SheetMeshFragment) = fragment.customLengthEditText
        @JvmStatic fun getCustomWidthEditText(fragment: SheetMeshFragment) = fragment.customWidthEditText
        @JvmStatic fun getTotalAreaEditText(fragment: SheetMeshFragment) = fragment.totalAreaEditText
        @JvmStatic fun getLengthEditText(fragment: SheetMeshFragment) = fragment.lengthEditText
        @JvmStatic fun getWidthEditText(fragment: SheetMeshFragment) = fragment.widthEditText
        @JvmStatic fun getPercentLapEditText(fragment: SheetMeshFragment) = fragment.percentLapEditText
    }
} // End SheetMeshFragment
