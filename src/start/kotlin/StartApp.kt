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
        val login = waitForScreen(main) ?: return server.close()
        print(login)
        if (username != null) {
            login.findViewById<View>(ca.qualalor.oncallhealthandroid.R.id.sign_in).performClick()
            waitUntil { login.isFinishing }
            shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, shadowOf(login).resultCode, null)
            waitForScreen(main)?.let { print(it) }
        }
        server.close()
    }

    /** The screen MainActivity started, built; or null when it shows its own tabs (printed). */
    private fun waitForScreen(main: MainActivity): Activity? {
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null || main.findViewById<BottomNavigationView>(ca.qualalor.oncallhealthandroid.R.id.navigation).menu.size() > 0 }
        val started = shadowOf(main).peekNextStartedActivityForResult() ?: return null.also { print(main) }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(started.intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, started.intent).setup().get()
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun print(activity: Activity) {
        println("== ${activity.javaClass.simpleName}")
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            when (view) {
                is EditText -> println("  field: ${view.text.ifEmpty { view.hint }}")
                is Button -> println("  button: ${view.text}")
                is TextView -> if (view.text.isNotBlank()) println("  text: ${view.text}")
                is BottomNavigationView -> (0 until view.menu.size()).map { view.menu.getItem(it) }
                    .forEach { println("  tab: ${it.title}${if (it.isChecked) " (selected)" else ""}") }
            }
            if (view is ViewGroup && view !is BottomNavigationView) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
    }
}
