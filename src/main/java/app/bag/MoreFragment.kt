/*
 * Runs a settings screen where the user chooses English or metric units with two toggle buttons
 * that act as an exclusive pair, and for metric picks a standard from a spinner. onCreateView
 * looks up the views, restores the saved choice from shared preferences and only then attaches
 * listeners. Each later choice is written to preferences and pushed into MainActivity's unitSystem
 * or metricStandard LiveData. ToggleListener reaches into the fragment's lateinit fields, so it
 * must not run before onCreateView has set them.
 */
package app.bag

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.appcollc.rebarcalc.MainActivity
import com.appcollc.rebarcalc.R
import com.google.firebase.analytics.FirebaseAnalytics
import android.content.SharedPreferences

class MoreFragment : Fragment() {

    private lateinit var firebaseAnalytics: FirebaseAnalytics
    private lateinit var mainActivity: MainActivity
    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var englishToggleButton: ToggleButton
    private lateinit var metricToggleButton: ToggleButton
    private lateinit var standardSpinner: Spinner
    private lateinit var standardTextView: TextView

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Obtained at attach, before onCreateView, so the analytics object exists by the time a
        // ToggleListener can log an event.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    @SuppressLint("CommitPrefEdits")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_more, container, false)

        // All four views are bound before any later step reads them; touching a lateinit field
        // before this throws.
        englishToggleButton = rootView.findViewById(R.id.englishToggleButton)
        metricToggleButton = rootView.findViewById(R.id.metricToggleButton)
        standardSpinner = rootView.findViewById(R.id.metricStandardSpinner)
        standardTextView = rootView.findViewById(R.id.metricStandardTextView)

        // define mainActivity in onCreateView
        mainActivity = activity as MainActivity

        // attach the observers to the live data objects from MainActivity
        mainActivity.unitSystem.observe(viewLifecycleOwner, UnitObserver.unitSystemObserver)
        // Both observers ignore the values they receive. Using the view's lifecycle as the owner
        // ties the observations to this view.
        mainActivity.metricStandard.observe(viewLifecycleOwner, UnitObserver.metricStandardObserver)

        // create and set the array adapter for standard spinner
        val standardsAdapter = ArrayAdapter.createFromResource(
            requireContext(), R.array.unitStandardPickOption,
            R.layout.simple_spinner_centered
        )
        // The adapter must be in place before the metric branch below, because the saved
        // standard's position is looked up through standardSpinner.adapter.
        standardSpinner.adapter = standardsAdapter

        // grab sharedPrefs instance
        sharedPreferences = activity!!.getSharedPreferences(
            getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        // With no saved value the FIRST_USE string comes back; it matches neither branch of the
        // when below, so the toggles keep their layout state and the spinner stays visible.
        val savedUnits = sharedPreferences.getString(resources.getString(R.string.UNIT_SYSTEM),
            resources.getString(R.string.FIRST_USE))

        when (savedUnits) {
            resources.getString(R.string.METRIC) -> {
                // Each button is toggled only when it is in the wrong state, leaving metric
                // checked and English unchecked. The listeners are attached later, so these
                // toggles save nothing and log nothing.
                if (!metricToggleButton.isChecked) metricToggleButton.toggle()
                if (englishToggleButton.isChecked) englishToggleButton.toggle()
                val standard = sharedPreferences.getString(resources.getString(R.string.METRIC_STANDARD),
                    resources.getString(R.string.FIRST_USE))
                if (standard != resources.getString(R.string.FIRST_USE)) {
                    mainActivity.metricStandard.value = standard!!
                    // The position is found by matching the saved string against the adapter's
                    // items.
                    val adapterPosition = (standardSpinner.adapter as ArrayAdapter<String>).getPosition(standard)
                    standardSpinner.setSelection(adapterPosition)
                } else {
                    // if none exists in first time use, set to Europe by default
                    val mSharedPrefEditor = sharedPreferences.edit()
                    // Storing Europe here means the next launch takes the saved-standard branch
                    // above instead of this one.
                    mSharedPrefEditor.putString(resources.getString(R.string.METRIC_STANDARD),
                        resources.getString(R.string.EUROPE))
                    mSharedPrefEditor.apply()
                    mainActivity.metricStandard.value = resources.getString(R.string.EUROPE)
                }
            }
            resources.getString(R.string.ENGLISH) -> {
                // English has no standards, so both the spinner and its header are removed from
                // the layout.
                standardSpinner.visibility = View.GONE
                standardTextView.visibility = View.GONE
            }
        }

        // The id picks the branch in ToggleListener: 0 handles the English button, 1 the metric
        // button.
        englishToggleButton.setOnCheckedChangeListener(ToggleListener(0, this))
        metricToggleButton.setOnCheckedChangeListener(ToggleListener(1, this))

        standardSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedStandard = standardSpinner.getItemAtPosition(position)
                val mSharedPrefEditor = sharedPreferences.edit()
                // The item is compared by its text with the EUROPE and CANADA strings; any other
                // item changes neither the preferences nor the LiveData.
                when (selectedStandard.toString()) {
                    resources.getString(R.string.EUROPE) -> {
                        mSharedPrefEditor.putString(resources.getString(R.string.METRIC_STANDARD),
                            resources.getString(R.string.EUROPE))
                        mSharedPrefEditor.apply()
                        mainActivity.metricStandard.value = resources.getString(R.string.EUROPE)
                    }
                    resources.getString(R.string.CANADA) -> {
                        mSharedPrefEditor.putString(resources.getString(R.string.METRIC_STANDARD),
                            resources.getString(R.string.CANADA))
                        mSharedPrefEditor.apply()
                        mainActivity.metricStandard.value = resources.getString(R.string.CANADA)
                    }
                }
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }
        return rootView
    }

    override fun onStart() {
        super.onStart()
    }

    private class ToggleListener(private val id: Int, private val fragment: MoreFragment) :
        CompoundButton.OnCheckedChangeListener {
        @SuppressLint("CommitPrefEdits")
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            // Example: English is checked and the user taps metric. Listener 1 sees isChecked true
            // with English checked, so it unchecks English, saves METRIC and shows the spinner.
            // That toggle fires listener 0 with isChecked false, but metric is now checked, so
            // neither English branch runs.
            if (id == 0) {
                if (isChecked && fragment.metricToggleButton.isChecked ) {
                    fragment.metricToggleButton.toggle()
                    val mSharedPrefEditor = fragment.sharedPreferences.edit()
                    mSharedPrefEditor.putString(fragment.resources.getString(R.string.UNIT_SYSTEM),
                        fragment.resources.getString(R.string.ENGLISH))
                    mSharedPrefEditor.apply()
                    // remove the standard spinner and header
                    fragment.standardSpinner.visibility = View.GONE
                    fragment.standardTextView.visibility = View.GONE
                    (fragment.activity as MainActivity).unitSystem.value = fragment.resources.getString(R.string.ENGLISH)
                } else if (!isChecked && !fragment.metricToggleButton.isChecked) {
                    // Tapping the already checked English button unchecks it; metric is off too,
                    // so this toggle checks English again. That fires this listener with isChecked
                    // true, and because metric is unchecked nothing is saved, so one button always
                    // stays checked.
                    fragment.englishToggleButton.toggle()
                }
            } else {
                if (isChecked && fragment.englishToggleButton.isChecked) {
                    fragment.englishToggleButton.toggle()
                    val mSharedPrefEditor = fragment.sharedPreferences.edit()
                    mSharedPrefEditor.putString(fragment.resources.getString(R.string.UNIT_SYSTEM),
                        fragment.resources.getString(R.string.METRIC))
                    mSharedPrefEditor.apply()
                    // re-add the standard spinner and header
                    fragment.standardSpinner.visibility = View.VISIBLE
                    fragment.standardTextView.visibility = View.VISIBLE
                    (fragment.activity as MainActivity).unitSystem.value = fragment.resources.getString(R.string.METRIC)
                    // report to firebase analytics
                    fragment.firebaseAnalytics.logEvent("MetricUnits",null)
                } else if (!isChecked && !fragment.englishToggleButton.isChecked) {
                    // Mirrors the English case: unchecking metric while English is off puts metric
                    // back on.
                    fragment.metricToggleButton.toggle()
                }
            }
        }
    }

    /**
     * Registered on both LiveData objects with the view's lifecycle; it receives updates but does
     * nothing with them.
     */
    private class UnitObserver : Observer<String> {

        override fun onChanged(t: String?) {
            // changes are observed but not used here
        }

        companion object {
            /**
             * A new instance on each read, so each view of this fragment registers observer
             * objects of its own.
             */
            val unitSystemObserver get() = UnitObserver()
            val metricStandardObserver get() = UnitObserver()
        }

    }
}
