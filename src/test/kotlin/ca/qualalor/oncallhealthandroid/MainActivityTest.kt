/*
 * Drives MainActivity under Robolectric against the server held by ApiServerRule and checks what
 * it does from launch onward. It covers which screen it starts for a result and with which request
 * code, which tabs each kind of account gets, and how badges, push tokens, back presses and deep
 * links behave. Each test seeds server data, accounts or app flags first, then launches, then
 * polls with waitUntil, because replies arrive off the main thread. Results of started screens are
 * fed back with the shadow's receiveResult, and that is how each test moves MainActivity through
 * login and onboarding. The tests rely on edits made to an account's JSON after signIn showing up
 * in what the app later loads.
 */
package ca.qualalor.oncallhealthandroid

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ca.qualalor.oncallhealthandroid.accountrecovery.resetpassword.ResetPasswordActivity
import ca.qualalor.oncallhealthandroid.api.MessageService
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.pushnotifications.PushNotificationService
import ca.qualalor.oncallhealthandroid.attachments.forms.FormOnboardingActivity
import ca.qualalor.oncallhealthandroid.compose.tutorial.ComposeTutorialActivity
import ca.qualalor.oncallhealthandroid.helpers.isFlagEnabled
import ca.qualalor.oncallhealthandroid.helpers.setFlag
import ca.qualalor.oncallhealthandroid.home.HomeTabFragment
import ca.qualalor.oncallhealthandroid.login.LoginActivity
import ca.qualalor.oncallhealthandroid.messaging.MessageSharedPreferences
import ca.qualalor.oncallhealthandroid.profile.notification.reminders.AppointmentReminderActivity
import ca.qualalor.oncallhealthandroid.profile.payment.PaymentActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Holds the server; tests seed and inspect its data, sessions, sockets and push tokens through
     * api.server.
     */
    @get:Rule val api = ApiServerRule()

    /**
     * A getter, so each use reads the application of the running test rather than one captured
     * when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Returns the account's server JSON and also gives it a session; the !! fails the test at once
     * if the fixture has no such account.
     */
    private fun signIn(username: String) = api.server.account(username)!!.also { api.signIn(username) }

    /**
     * setup() takes the activity through create, start and resume before any check. The default
     * intent carries no extras, so there are no credentials and no deep link.
     */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun MainActivity.menu() = findViewById<BottomNavigationView>(R.id.navigation).menu

    /**
     * Titles are read in menu order, so comparing whole lists catches tabs that are missing or out
     * of order.
     */
    private fun MainActivity.titles() = (0 until menu().size()).map { menu().getItem(it).title.toString() }

    /**
     * A tab counts as badged only when a badge exists and is visible; a badge that was never
     * created reads as false.
     */
    private fun MainActivity.badgeShown(id: Int) = findViewById<BottomNavigationView>(R.id.navigation).getBadge(id)?.isVisible == true

    /** Waits for MainActivity to start its next screen and returns it. */
    private fun MainActivity.nextScreen(): Intent {
        // Peeking does not consume the started intent, so the next line can take it; calling
        // nextScreen again returns the screen started after that one.
        waitUntil { shadowOf(this).peekNextStartedActivityForResult() != null }
        return shadowOf(this).nextStartedActivityForResult.intent
    }

    /**
     * Credentials given to MainActivity as extras must reach the login screen, and cancelling that
     * screen must close MainActivity.
     */
    @Test fun withoutATokenTheLoginScreenGetsTheCredentialsAndCancelingItCloses() {
        val main = launch(Intent(app, MainActivity::class.java).putExtra("username", "pat@northside.example.org").putExtra("password", "pw"))
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val login = shadowOf(main).nextStartedActivityForResult
        // Request code 2 is how MainActivity tells the login result apart; receiveResult below
        // matches on the same intent.
        assertEquals(2, login.requestCode)
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        assertEquals("pw", login.intent.getStringExtra("password"))
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }

    @Test fun anAppointmentToCancelThatTheLoginScreenReturnsIsCancelledInTheAppointmentsTab() {
        // With the tutorial flag off, the login result leads straight to the tabs instead of
        // through the tutorial.
        app.setFlag(R.string.show_tutorial, false)
        val main = launch()
        val login = main.nextScreen()
        // The session is created after the login screen started but before its result arrives, as
        // if that screen had signed the user in. Native forms are switched off on the account
        // before MainActivity loads it.
        signIn("pat@northside.example.org").getAsJsonObject("user").addProperty("isNativeFormsEnabled", false)
        // The appointment id returned by the login screen is meant to be cancelled once the
        // appointments tab opens.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, Intent().putExtra("CANCEL_APPOINTMENT_ID", 105))
        // The More tab appearing shows that the tabs were built from the loaded user, so the
        // appointments tab can be selected.
        waitUntil { "More" in main.titles() }
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_appointments
        // Passes only once appointment 105 is gone from the server's list, which shows that the
        // tab sent the cancel.
        waitUntil { api.server.data.getAsJsonArray("appointments").none { it.asJsonObject.get("id").asInt == 105 } }
    }

    @Test fun aPatientLandsOnHomeWithBadgesPushTokenAndBackToHome() {
        val sam = signIn("sam@northside.example.org")
        app.setFlag(R.string.show_tutorial, false)
        // The action item is keyed by user id 12, the same id whose last-seen message mark is set
        // next; the More badge below depends on this seeded data.
        api.server.data.getAsJsonObject("actionItems").add("12", JsonParser.parseString("""[{"id": 9, "title": "Sign consent"}]"""))
        MessageSharedPreferences.setLastSeen(app, com.qualalor.oncallformkit.models.User(id = 12), 100)
        val controller = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
        val main = controller.get()
        Thread.sleep(1000) // the action items are answered before the stored user is loaded and the tabs rebuilt
        // Both conditions are needed: Library shows that the tabs were rebuilt, and the badge
        // shows that the action items were applied after that rebuild.
        waitUntil { "Library" in main.titles() && main.badgeShown(R.id.navigation_more) }
        assertEquals(listOf("Home", "Appointments", "My Health", "Library", "More"), main.titles())
        assertEquals(R.id.navigation_home, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.main_render) is HomeTabFragment)

        val profileId = sam.getAsJsonObject("user").getAsJsonObject("profile").get("id").asString
        // The app must register Firebase's current token under the profile id once the user has
        // signed in.
        waitUntil { api.server.pushTokens[profileId] == FirebaseMessaging.getInstance().token.result }
        val renewed = FirebaseMessaging.getInstance().renewToken()
        // The renewed token reaches the app only through the service's onNewToken, and it must
        // replace the registered one.
        Robolectric.setupService(PushNotificationService::class.java).onNewToken(renewed)
        waitUntil { api.server.pushTokens[profileId] == renewed }

        // Back from a tab other than Home returns to Home without closing; a second back on Home
        // finishes the activity.
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_more
        main.onBackPressed()
        assertEquals(R.id.navigation_home, main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId)
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        // A token that changes once the screen is gone reaches no dead screen
        controller.pause().stop().destroy()
        Robolectric.setupService(PushNotificationService::class.java).onNewToken(FirebaseMessaging.getInstance().renewToken())
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Idling the main looper and then sleeping gives any late token upload time to reach the
        // server before the check that the token has not changed.
        Thread.sleep(500)
        assertEquals(renewed, api.server.pushTokens[profileId])
    }

    /**
     * Providers get their own tab set, and the Roster tab depends on the clinic's showRoster
     * field.
     */
    @Test fun aProviderGetsTheProviderMenuWithRosterOnlyWhenTheClinicShowsIt() {
        val lee = signIn("dr.lee@northside.example.org")
        val main = launch()
        waitUntil { "Library" in main.titles() }
        assertEquals(listOf("Appointments", "Messages", "Roster", "Library", "More"), main.titles())

        lee.getAsJsonObject("user").getAsJsonObject("clinic").addProperty("showRoster", false)
        // Clearing the cached user makes the second launch load the account again from the server,
        // where showRoster is now false.
        koin<UserProvider>().loggedInUser = null
        val again = launch()
        waitUntil { "Library" in again.titles() }
        assertEquals(listOf("Appointments", "Messages", "Library", "More"), again.titles())
    }

    /**
     * A new patient must pass payment, reminders, tutorial and forms in that fixed order, each
     * screen started only after the previous one returns RESULT_OK.
     */
    @Test fun aNewPatientPassesPaymentRemindersTutorialAndFormsInOrder() {
        val casey = signIn("casey@northside.example.org")
        // Notification preferences that should be shown but are not yet confirmed bring in the
        // reminders step. The required, incomplete form for patient 13 brings in the forms step.
        casey.add("landingConfig", JsonParser.parseString("""{"shouldShowNotificationPreferences": true, "hasConfirmedNotificationPreferences": false}"""))
        casey.getAsJsonObject("user").addProperty("isNativeFormsEnabled", true)
        api.server.data.getAsJsonObject("forms").add("13", JsonParser.parseString(
            """[{"id": 601, "name": "Intake", "appointmentId": 9003, "patientId": 13, "isRequired": true, "isComplete": false}]"""))
        val main = launch()
        val steps = listOf(PaymentActivity::class.java, AppointmentReminderActivity::class.java, ComposeTutorialActivity::class.java, FormOnboardingActivity::class.java)
        for (step in steps) {
            val screen = main.nextScreen()
            assertEquals(step.name, screen.component?.className)
            if (step == FormOnboardingActivity::class.java) {
                // One incomplete required form gives a count of 1 and a required flag of true,
                // which FormOnboardingActivity uses to hide its skip button.
                assertEquals(1, screen.getIntExtra("INCOMPLETE_FORM_COUNT", 0))
                assertTrue(screen.getBooleanExtra("HAS_REQUIRED_FORM", false))
            }
            shadowOf(main).receiveResult(screen, Activity.RESULT_OK, null)
        }
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.main_render) is HomeTabFragment }
        // Getting through the tutorial clears the show_tutorial flag, so it is not shown again.
        assertFalse(app.isFlagEnabled(R.string.show_tutorial))
    }

    /**
     * The tutorial flag is left at its default here, so the tutorial is the first screen;
     * cancelling it closes MainActivity.
     */
    @Test fun cancelingTheTutorialCloses() {
        signIn("sam@northside.example.org")
        val main = launch()
        val tutorial = main.nextScreen()
        assertEquals(ComposeTutorialActivity::class.java.name, tutorial.component?.className)
        shadowOf(main).receiveResult(tutorial, Activity.RESULT_CANCELED, null)
        assertTrue(main.isFinishing)
    }

    /**
     * Messages arrive over the server's socket, and only ones sent by another user raise the
     * Messages badge.
     */
    @Test fun anotherUsersMessageOverTheSocketShowsTheMessagesBadgeButOnesOwnDoesNot() {
        signIn("dr.lee@northside.example.org")
        MessageSharedPreferences.setLastSeen(app, com.qualalor.oncallformkit.models.User(id = 21), 100)
        val main = launch()
        // The test also waits for a socket, since both messages below come back through it.
        waitUntil { "Library" in main.titles() && api.server.sockets.isNotEmpty() }
        var received = 0
        // Counts the local "didReceiveMessage" broadcasts, so the test knows when the app has
        // received its own message.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { received++ }
        }, IntentFilter("didReceiveMessage"))

        // The account's own message goes through the app's MessageService; once it has been
        // received, the badge must still be hidden.
        koin<MessageService>().postMessage("Running ten minutes late") {}
        waitUntil { received == 1 }
        assertFalse(main.badgeShown(R.id.navigation_messages))

        postAsPat("See you soon")
        waitUntil { main.badgeShown(R.id.navigation_messages) }
    }

    /**
     * Opens a new server session for the patient account and posts directly to the messages
     * endpoint with a plain OkHttp call, so the message comes from a user other than the signed-in
     * one. execute() blocks until the reply arrives, and close() releases the response.
     */
    private fun postAsPat(text: String) {
        val patToken = api.server.newSession(api.server.account("pat@northside.example.org")!!)
        val body = """{"text": "$text"}""".toRequestBody("application/json".toMediaType())
        OkHttpClient().newCall(Request.Builder().url(OnCallRequest.baseUrl(app) + "messages")
            .header("Authorization", "Bearer $patToken").post(body).build()).execute().close()
    }

    /**
     * The xlarge-land qualifier gives the tablet layout, where a message list pane sits beside the
     * tabs. The badge must stay while that pane already shows the message, and clear only when the
     * Messages tab is selected.
     */
    @Test @Config(qualifiers = "xlarge-land")
    fun onATabletAnotherUsersMessageKeepsTheMessagesBadgeUntilMessagesIsOpened() {
        signIn("dr.lee@northside.example.org")
        val main = launch()
        waitUntil { "Library" in main.titles() && api.server.sockets.isNotEmpty() }
        postAsPat("See you soon")
        val pane = main.findViewById<View>(R.id.message_split_view_render).findViewById<ListView>(R.id.list)
        // The adapter is null until the list loads; each row's toString is searched for the posted
        // text.
        waitUntil { pane.adapter?.let { list -> (0 until list.count).any { "See you soon" in list.getItem(it).toString() } } == true }
        assertTrue(main.badgeShown(R.id.navigation_messages))
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_messages
        waitUntil { !main.badgeShown(R.id.navigation_messages) }
    }

    /**
     * Of the two forms for patient 12, only the incomplete one counts, so the subtitle reads one
     * form.
     */
    @Test fun myHealthCountsOnlyTheFormsStillWaitingForThePatient() {
        signIn("sam@northside.example.org")
        app.setFlag(R.string.show_tutorial, false)
        api.server.data.getAsJsonObject("forms").add("12", JsonParser.parseString(
            """[{"id": 701, "patientId": 12, "isComplete": false}, {"id": 702, "patientId": 12, "isComplete": true}]"""))
        val main = launch()
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.main_render) is HomeTabFragment }
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_health
        waitUntil { main.findViewById<TextView>(R.id.subtitle)?.text == "1 form to fill in" }
    }

    /**
     * A reset-password deep link starts ResetPasswordActivity with request code 35. The test runs
     * that screen from the started intent, and submitting must store the new password on the
     * server. Its result must then lead MainActivity to the login screen, and no deep link may
     * stay pending.
     */
    @Test fun aResetPasswordLinkOpensItsScreenWhichSetsTheNewPassword() {
        val link = Uri.parse("https://app.northside.example.org/northside/reset-password?token=reset-7Hk2")
        val main = launch(Intent(Intent.ACTION_VIEW, link, app, MainActivity::class.java))
        waitUntil { shadowOf(main).peekNextStartedActivityForResult() != null }
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(35, started.requestCode)
        assertEquals(ResetPasswordActivity::class.java.name, started.intent.component?.className)

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, started.intent).setup().get()
        reset.findViewById<EditText>(R.id.password).setText("new-password-9")
        reset.findViewById<View>(R.id.submit).performClick()
        waitUntil { reset.isFinishing }
        assertEquals("new-password-9", api.server.account("pat@northside.example.org")!!.get("password").asString)

        // The reset screen's own result code is handed back, so MainActivity reacts to what that
        // screen actually returned.
        shadowOf(main).receiveResult(started.intent, shadowOf(reset).resultCode, null)
        assertEquals(LoginActivity::class.java.name, main.nextScreen().component?.className)
        assertNull(ca.qualalor.oncallhealthandroid.helpers.DeeplinkHelper.pendingDeeplink)
    }
}
