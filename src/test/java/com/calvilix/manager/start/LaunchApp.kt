/*
 * Walks the launcher screen's view tree depth first and prints each shown button text in brackets
 * and each non-empty label, after a header that gives the backend's URL.
 */
package com.calvilix.manager.start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.calvilix.manager.StandIn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Not a test (the default run leaves it out): starts the stand-in backend and the app from its launcher, and prints the first screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun launch() {
        val standIn = StandIn()
        val app = RuntimeEnvironment.getApplication()
        // The launcher class comes from the manifest, so it is loaded by name and cast.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        println("${app.javaClass.simpleName} started ${screen.javaClass.simpleName} (stand-in backend at ${standIn.server.url()}):")
        print(screen.window.decorView)
        standIn.stop()
    }

    private fun print(v: View) {
        // A view that is not shown skips its whole subtree.
        if (!v.isShown) return
        // Button is checked first because it is itself a TextView; the other branch would print it
        // without brackets.
        if (v is Button) println("  [${v.text}]") else if (v is TextView && v.text.isNotEmpty()) println("  ${v.text}")
        // Children are printed in their layout order.
        if (v is ViewGroup) for (i in 0 until v.childCount) print(v.getChildAt(i))
    }
}
