/*
 * Top-level helpers that drive MainActivity under Robolectric. Starting, pressing and picking idle
 * the main looper afterwards, so the work these actions post has run before any assertion. type
 * only sets text and does not idle.
 */
package com.appcollc.rebarcalc

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// Drives MainActivity as a person would: start it, press a screen's button, type, pick, press.
fun startApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Returns the same activity so calls can be chained.
 */
fun MainActivity.open(buttonId: Int): MainActivity = apply { press(buttonId) }

fun MainActivity.type(vararg entries: Pair<Int, String>) = entries.forEach { (id, text) ->
    findViewById<TextView>(id).text = text
}

fun MainActivity.pick(spinnerId: Int, item: String) {
    val spinner = findViewById<Spinner>(spinnerId)
    // first throws NoSuchElementException when no item's toString matches.
    val position = (0 until spinner.count).first { spinner.getItemAtPosition(it).toString() == item }
    spinner.setSelection(position)
    idle()
}

fun MainActivity.press(buttonId: Int) {
    findViewById<TextView>(buttonId).performClick()
    idle()
}

fun MainActivity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/**
 * Both INVISIBLE and GONE count as not visible.
 */
fun MainActivity.visible(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

// Switches to Metric on the More screen, with the standard picked there.
fun MainActivity.useMetric(standard: String = "Europe"): MainActivity {
    // The standard is picked after the toggle, on the More screen that open has shown.
    open(R.id.moreButton)
    press(R.id.metricToggleButton)
    pick(R.id.metricStandardSpinner, standard)
    return this
}

fun MainActivity.touch(id: Int) {
    // Only ACTION_DOWN is sent, at 0,0, with no matching ACTION_UP, so this does not make a click.
    val event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
    findViewById<View>(id).dispatchTouchEvent(event)
    event.recycle()
}
