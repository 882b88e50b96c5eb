package com.appcollc.rebarcalc

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Starts the app in Robolectric, its host here, and prints the texts of the screen it shows
// (README: mvn -q test -Dtest=AppLauncher). Its name keeps it out of the test run.
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun launch() = printTexts(startApp().window.decorView)

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println(view.text.ifEmpty { view.hint ?: "" })
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
