/*
 * Runs the app in one Robolectric test method: starts the API server, passes its address in
 * api.baseUrl, builds MainActivity and prints each screen as visible fields, buttons, texts and
 * tabs. Screens that MainActivity starts are built here from their recorded intents.
 */
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import apiserver.ApiServer
import ca.qualalor.oncallhealthandroid.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start: runs the API server stand-in, launches MainActivity under Robolectric and prints
 * what the first screen shows. With -Dstart.username and -Dstart.password it also signs in and
 * prints the screen that comes next.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = ApiServer()
        System.setProperty("api.baseUrl", server.start().toString())
        val username = System.getProperty("start.username")
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (username != null) intent.putExtra("username", username).putExtra("password", System.getProperty("start.password"))
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Null means MainActivity showed its own tabs, already printed, so only the server is
        // closed.
        val login = waitForScreen(main) ?: return server.close()
        print(login)
        if (username != null) {
            login.findViewById<View>(ca.qualalor.oncallhealthandroid.R.id.sign_in).performClick()
            waitUntil { login.isFinishing }
            // Robolectric does not pass the finished screen's result back, so its result code is
            // delivered here for the intent MainActivity started, with null data.
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, shadowOf(login).resultCode, null)
            waitForScreen(main)?.let { print(it) }
        }
        server.close()
    }

    /** The screen MainActivity started, built; or null when it shows its own tabs (printed). */
    private fun waitForScreen(main: MainActivity): Activity? {
        // the tabs are shown once the selected tab has loaded its content
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null || lines(main.findViewById(ca.qualalor.oncallhealthandroid.R.id.main_render)).isNotEmpty() }
        // Peeking leaves the intent queued, so nextStartedActivityForResult in start can still
        // take it after sign-in.
        val started = shadowOf(main).peekNextStartedActivityForResult() ?: return null.also { print(main) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, started.intent).setup().get()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Waits up to ten seconds and then returns without failing, so the caller goes on with
        // whatever state it finds.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            // Advances the paused main looper 50 ms per round so posted work runs; the sleep
            // leaves the server time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        lines(activity.window.decorView).forEach { println("  $it") }
    }

    /** The visible texts and controls under [view]. */
    private fun lines(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // EditText and Button come before TextView because both extend it; an empty field shows
        // its hint.
        view is EditText -> listOf("field: ${view.text.ifEmpty { view.hint }}")
        view is Button -> listOf("button: ${view.text}")
        view is TextView -> if (view.text.isNotBlank()) listOf("text: ${view.text}") else emptyList()
        // BottomNavigationView is a ViewGroup, so it must precede that case; its menu items are
        // listed with the checked one marked.
        view is BottomNavigationView -> (0 until view.menu.size()).map { view.menu.getItem(it) }
            .map { "tab: ${it.title}${if (it.isChecked) " (selected)" else ""}" }
        view is ViewGroup -> (0 until view.childCount).flatMap { lines(view.getChildAt(it)) }
        else -> emptyList()
    }
}
