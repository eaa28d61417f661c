package cn.ralnelor.wnn8

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: Robolectric plays the host that launches MainActivity, with the server stand-in up and
 * the app's server setting pointed at it; prints what a user sees once startup has finished.
 * Run with `mvn -B test -Dtest=StartExample` (not part of the test suite).
 */
@RunWith(RobolectricTestRunner::class)
class StartExample : AppHarness() {
    @Test
    fun start() {
        val act = launch()
        idle_until("the first screen after startup") { screen(act)?.isResumed == true }
        println("title:  " + title(act))
        println("screen: " + texts(screen(act)!!.requireView()).joinToString(" | "))
        println("dialog: " + dialog_text(act))
    }
}
