/*
 * Gives sign-in screen tests a backend started for each test and helpers that act as a user would.
 * Tests launch a screen, type into fields by id and tap buttons by id. They then use next or goOn
 * to wait for the activity the app starts and check its class. waitUntil and textsOf let tests
 * poll the visible texts while the main looper runs. Subclasses call loadConfiguration when they
 * open a screen without going through the start activity.
 */
package uk.co.valroro.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import host.AndroidKeyStoreStandIn
import host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The backend replacement and the app's own component for the sign-up and log-in tests, with the
 * steps a user takes: start the app, go on to the screen it opens, tap and type.
 */
abstract class SignInTestBase {

    protected lateinit var backend: BackendServer
    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read anew from the current application on each use.
     */
    protected val component get() = AppHost.component(app)

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        // The encrypted preferences are cached for the process, so an earlier test's token would stay.
        component.tokenStore().clear()
        backend = BackendServer.startForApp()
    }

    @After
    fun stopBackend() = backend.stop()

    companion object {
        /** The app reads the server's address as it is created, before @Before starts the backend. */
        @JvmStatic
        @BeforeClass
        fun pointAppAtBackend() = BackendServer.startForApp().stop()
    }

    protected fun launcherIntent(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The configuration, loaded as the start loads it, for a screen opened without the start. */
    protected fun loadConfiguration() {
        component.appRepository.loadConfiguration().blockingFirst()
    }

    protected fun launch(intent: Intent): Activity = AppHost.launch(intent)

    /** Lets the app work until it starts its next activity; fails unless that is the given one. */
    protected fun next(expected: Class<*>): Intent {
        // Waits up to 20 s; if nothing starts, the null intent fails the class check before the !!
        // below is reached.
        val next = AppHost.awaitNextActivity(app, 20_000)
        assertEquals(expected.name, next?.component?.className)
        return next!!
    }

    protected fun goOn(expected: Class<*>): Activity = launch(next(expected))

    /** Lets the app work until the condition holds; fails after 20 seconds. */
    protected fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // Each pass runs the main looper's queued work, then sleeps 20 ms so work on other threads
        // can finish. The deadline is checked only after a false condition, so a condition that is
        // already true returns at once.
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    protected fun tap(activity: Activity, id: Int) {
        // Views are found as TextView, so ids of buttons, which extend TextView, work too.
        activity.findViewById<TextView>(id).performClick()
    }

    protected fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id).text = text
    }

    /** The texts the screen shows, its snackbars' included. */
    protected fun textsOf(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            // Hidden views and everything under them are skipped, so text that is not on screen is
            // never collected.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotEmpty()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(activity.window.decorView)
        return texts
    }
}
