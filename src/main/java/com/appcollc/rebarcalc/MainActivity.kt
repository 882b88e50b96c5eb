package com.appcollc.rebarcalc

import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.bag.BagFragment
import app.bag.CoreFragment
import app.bag.MoreFragment
import app.bag.RebarFragment
import app.bag.RollMeshFragment
import app.bag.SheetMeshFragment
import app.bag.SlabFragment

/* Holds the unit system and metric standard that every screen follows, and shows one screen at a
time in its container, starting with Slab.
 */
class MainActivity : FragmentActivity() {
    val unitSystem = MutableLiveData<String>()
    val metricStandard = MutableLiveData<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both values are read from the saved preferences before any fragment's view is made,
        // since every fragment reads unitSystem.value!! in onCreateView.
        val sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
        unitSystem.value = if (sharedPref.getString(getString(R.string.UNIT_SYSTEM), null) == getString(R.string.METRIC)) {
            getString(R.string.METRIC)
        } else {
            getString(R.string.ENGLISH)
        }
        metricStandard.value = sharedPref.getString(getString(R.string.METRIC_STANDARD), getString(R.string.EUROPE))
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val screens = mapOf(R.id.rebarButton to RebarFragment::class.java,
            R.id.slabButton to SlabFragment::class.java,
            R.id.bagButton to BagFragment::class.java,
            R.id.coreButton to CoreFragment::class.java,
            R.id.rollMeshButton to RollMeshFragment::class.java,
            R.id.sheetMeshButton to SheetMeshFragment::class.java,
            R.id.moreButton to MoreFragment::class.java)
        screens.forEach { (buttonId, screen) ->
            findViewById<Button>(buttonId).setOnClickListener { showScreen(screen) }
        }
        if (savedInstanceState == null) showScreen(SlabFragment::class.java)
    }

    // Replacing without a back stack destroys the previous screen. The screen already shown stays
    // as it is, with what was typed into it.
    private fun showScreen(screen: Class<out Fragment>) {
        if (supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.javaClass == screen) return
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, screen, null).commit()
    }
}
