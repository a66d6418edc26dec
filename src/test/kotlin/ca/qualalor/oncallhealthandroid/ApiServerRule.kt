/*
 * JUnit rule plus helpers for tests against a local API server: each test gets a fresh snackbar
 * queue, server, properties and Koin context, torn down in after.
 */
package ca.qualalor.oncallhealthandroid

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import apiserver.ApiServer
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import org.junit.rules.ExternalResource
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the API server stand-in, points the app at it, and stops both after the test. */
class ApiServerRule : ExternalResource() {
    lateinit var server: ApiServer

    override fun before() {
        // Snackbars queue behind the last one shown, which a previous test's activity left behind
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        server = ApiServer()
        System.setProperty("api.baseUrl", server.start().toString())
    }

    /** Stores a session of [username] in the app, as a sign-in leaves it; returns its token. */
    fun signIn(username: String): String = server.newSession(server.account(username)!!)
        .also { OnCallRequest.setToken(RuntimeEnvironment.getApplication(), it) }

    /**
     * app.organization is cleared too, so a value set in one test cannot reach the next.
     */
    override fun after() {
        server.close()
        System.clearProperty("api.baseUrl")
        System.clearProperty("app.organization")
        stopKoin()
    }
}

/**
 * Runs the main looper until [condition] holds, while the server answers on its own threads; the
 * looper's clock moves on as it waits, so queued snackbars and timers come due.
 */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        // Idled before the first check, so even a condition already true lets 50 ms of queued work
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun Activity.snackbarText(): String? =
    findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

/**
 * Resolves T from the global Koin context, which throws if Koin is not started, e.g. after
 * stopKoin.
 */
inline fun <reified T : Any> koin(): T = org.koin.core.context.GlobalContext.get().get()
