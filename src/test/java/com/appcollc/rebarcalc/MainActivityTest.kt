/*
 * Robolectric test of MainActivity's start state and screen switching. It checks the default unit
 * system and metric standard, and that the slab screen is shown first. It also checks that each
 * navigation button leaves its fragment in fragmentContainer, including repeated and back-to-back
 * presses.
 */
package com.appcollc.rebarcalc

import android.widget.TextView
import app.bag.BagFragment
import app.bag.CoreFragment
import app.bag.MoreFragment
import app.bag.RebarFragment
import app.bag.RollMeshFragment
import app.bag.SheetMeshFragment
import app.bag.SlabFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startsOnSlabInEnglishAndOpensEveryScreen() {
        val activity = startApp()
        assertEquals("English", activity.unitSystem.value)
        assertEquals("Europe", activity.metricStandard.value)
        assertTrue(shown(activity) is SlabFragment)
        assertEquals("ft", activity.text(R.id.slLengthUnit))

        // Slab and More come up again, More three times running, so reopening the screen already
        // shown must still leave that screen in place.
        val screens = listOf(R.id.rebarButton to RebarFragment::class, R.id.slabButton to SlabFragment::class,
            R.id.bagButton to BagFragment::class, R.id.coreButton to CoreFragment::class,
            R.id.rollMeshButton to RollMeshFragment::class, R.id.sheetMeshButton to SheetMeshFragment::class,
            R.id.moreButton to MoreFragment::class, R.id.slabButton to SlabFragment::class,
            R.id.moreButton to MoreFragment::class, R.id.moreButton to MoreFragment::class)
        for ((button, screen) in screens) {
            // open idles the looper, so the transaction has committed; if no fragment is found, !!
            // throws a NullPointerException.
            assertEquals(screen, shown(activity.open(button))!!::class)
        }

        // A quick double tap opens More twice before either is shown; the second replaces the first.
        activity.open(R.id.slabButton)
        // No idle runs between the clicks, so both transactions are queued before either runs.
        repeat(2) { activity.findViewById<TextView>(R.id.moreButton).performClick() }
        idle()
        assertTrue(shown(activity) is MoreFragment)
    }

    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
}
