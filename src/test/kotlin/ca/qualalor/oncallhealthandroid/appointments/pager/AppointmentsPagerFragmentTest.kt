/*
 * Tests the appointments tab on its own, hosted in a bare TabHost activity instead of
 * MainActivity, against the ApiServerRule server. open signs in, puts the user into UserProvider,
 * adds the fragment with TabHost as its delegate, and waits for the first page of rows. cards lays
 * the RecyclerView out tall enough to bind every row and returns the bindings keyed by title, so
 * tests can check and tap each card. Taps that open a web page are read back from the host's next
 * started activity, and server-side effects are read back through onServer.
 */
package ca.qualalor.oncallhealthandroid.appointments.pager

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import ca.qualalor.oncallhealthandroid.ApiServerRule
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.components.LoadableActivity
import ca.qualalor.oncallhealthandroid.components.LoadingToast
import ca.qualalor.oncallhealthandroid.databinding.ItemAppointmentBinding
import ca.qualalor.oncallhealthandroid.koin
import ca.qualalor.oncallhealthandroid.snackbarText
import ca.qualalor.oncallhealthandroid.waitUntil
import com.qualalor.oncallformkit.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Stands in for the main screen, which hosts the tabs. */
class TabHost : AppCompatActivity(), LoadableActivity, AppointmentsPagerFragmentDelegate {
    /**
     * The toast is shown at create and serves as the whole content view, so a test can check that
     * the fragment hides it once the appointments load.
     */
    override lateinit var loadingToast: LoadingToast
    /**
     * Counts goToMessages calls, so a test can check that a card tap reached the delegate.
     */
    var messagesOpened = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that views inflated from here on get
        // AppTheme's attributes.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        loadingToast = LoadingToast(this).apply { show() }
        setContentView(loadingToast)
    }

    override fun goToMessages() {
        messagesOpened++
    }

    /** Signs [username] in, as the main screen leaves it before it shows the tabs. */
    companion object {
        /**
         * Parses the account's user JSON with the app's own gson and stores it in UserProvider,
         * since no MainActivity is present to load it.
         */
        fun signIn(api: ApiServerRule, username: String): User {
            api.signIn(username)
            return OnCallRequest.gson.fromJson(api.server.account(username)!!.get("user"), User::class.java).also { koin<UserProvider>().loggedInUser = it }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class AppointmentsPagerFragmentTest {
    @get:Rule val api = ApiServerRule()
    private lateinit var host: TabHost
    private lateinit var tab: AppointmentsPagerFragment
    /**
     * The fragment's root view is the RecyclerView itself.
     */
    private val list get() = tab.view as RecyclerView

    /**
     * count is the number of rows expected once loading settles: 5 for the first page, or fewer
     * when an appointment is cancelled on opening. The delegate is set before the fragment is
     * added, so it is in place from the first callback.
     */
    private fun open(username: String, cancelAppointmentId: Int? = null, count: Int = 5) {
        TabHost.signIn(api, username)
        host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        tab = AppointmentsPagerFragment.newInstance(cancelAppointmentId)
        tab.setActivityDelegate(host)
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        waitUntil { list.adapter!!.itemCount == count }
    }

    /** Lays every card out; their bindings by title. */
    private fun cards(): Map<String, ItemAppointmentBinding> {
        // A fixed 1000 by 100000 layout makes the list bind a view for every row; only bound rows
        // are children.
        list.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 100000)
        // associateBy keeps the last binding per title, so titles must be unique within the list.
        return list.children.map { ItemAppointmentBinding.bind(it) }.associateBy { it.appointmentName.text.toString() }
    }

    /**
     * Keeps the part after "appointments/", for example "101/session" for appointment 101's join
     * button.
     */
    private fun openedPage() = shadowOf(host).nextStartedActivity.getStringExtra("website_address")!!.substringAfter("appointments/")

    /**
     * Maps each appointment id on the server to its JSON, so tests can check status changes or
     * removal.
     */
    private fun onServer() = api.server.data.getAsJsonArray("appointments").associate { it.asJsonObject.get("id").asInt to it.asJsonObject }

    @Test fun providerSeesEachAppointmentsActionAndTheNextPageAtTheEnd() {
        open("dr.lee@northside.example.org")
        assertEquals(View.GONE, host.loadingToast.visibility)
        // The server's lock is held while laying out and idling, so the next page, requested when
        // the end is reached, has not arrived yet. This leaves the last card's loading indicator
        // visible.
        synchronized(api.server) {
            cards()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(View.VISIBLE, cards().getValue("Secure messages").loading.visibility)
        }
        // The next page adds one row, giving 6.
        waitUntil { list.adapter!!.itemCount == 6 }
        val cards = cards()
        assertEquals(View.GONE, cards.getValue("Secure messages").loading.visibility)
        // Returns the action button's text only while the button is visible, and null otherwise.
        fun action(title: String) = cards.getValue(title).run { if (actionButton.visibility == View.VISIBLE) actionText.text.toString() else null }

        assertEquals("Join session", action("Follow-up & review"))
        // An appointment starting within the hour shows a countdown on a disabled button.
        assertTrue(action("Evening check-in")!!.startsWith("Join session in 1 hour"))
        assertFalse(cards.getValue("Evening check-in").actionButton.isEnabled)
        assertEquals("Complete", action("Physio assessment"))
        assertEquals("2 participants", cards.getValue("Physio assessment").participantNames.text)
        // A failed charge puts the payment action on the button and hides the status in favour of
        // the payment container.
        assertEquals("charge failed", action("Phone consult"))
        assertEquals(View.GONE, cards.getValue("Phone consult").status.visibility)
        assertEquals(View.VISIBLE, cards.getValue("Phone consult").paymentStatusContainer.visibility)
        assertEquals(null, action("Secure messages"))
        assertEquals(null, action("Blood work review"))
    }

    /**
     * The same appointments seen by a patient show no buttons the patient cannot use, and show the
     * failed charge as a status with a receipt.
     */
    @Test fun participantSeesNoButtonOnAVideoAppointmentTheyDoNotHold() {
        open("pat@northside.example.org")
        val cards = cards()
        assertEquals(View.GONE, cards.getValue("Follow-up & review").actionButton.visibility)
        assertEquals("Dr. Morgan Lee", cards.getValue("Follow-up & review").participantNames.text)
        assertEquals(View.GONE, cards.getValue("Phone consult").actionButton.visibility)
        assertEquals("Charge failed", cards.getValue("Phone consult").status.text)
        assertEquals(View.VISIBLE, cards.getValue("Phone consult").receipt.visibility)
    }

    @Test fun tapsReachTheDelegateAndCompleteAndCancelChangeTheServer() {
        open("dr.lee@northside.example.org")
        var cards = cards()
        cards.getValue("Secure messages").cardView.performClick()
        assertEquals(1, host.messagesOpened)
        cards.getValue("Follow-up & review").actionButton.performClick()
        assertEquals("101/session", openedPage())
        cards.getValue("Phone consult").actionButton.performClick()
        assertEquals("104/payment", openedPage())
        cards.getValue("Phone consult").receipt.performClick()
        assertEquals("104/invoice", openedPage())

        cards.getValue("Physio assessment").viewAllParticipants.performClick()
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Pat Rivers", "Sam Okafor"), dialog.items.map { it.toString() })

        cards.getValue("Evening check-in").addAttachment.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Each menu item opens its own page for appointment 102.
        for ((item, page) in listOf(R.id.attach_file to "102/upload", R.id.assign_form to "102/forms")) {
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
            assertEquals(page, openedPage())
        }

        cards.getValue("Physio assessment").actionButton.performClick()
        // Completing is asynchronous, so the cards are laid out again on every poll until the new
        // status is bound.
        waitUntil { cards()["Physio assessment"]?.status?.text == "Completed" }
        assertEquals("COMPLETED", onServer().getValue(103).get("status").asString)

        // Bindings are read again, since the rows changed after completion.
        cards = cards()
        cards.getValue("Evening check-in").cancelAppointment.performClick()
        waitUntil { "Evening check-in" !in cards() }
        assertFalse(102 in onServer())
    }

    /**
     * Appointment 101 may not be cancelled by this clinic, so it stays on the server and a
     * snackbar explains why. Appointment 105 may be cancelled, so it is removed, the list settles
     * at 4 rows, and its card ("Secure messages") disappears.
     */
    @Test fun appointmentToCancelFromSignInIsCancelledOnceTheClinicAllowsIt() {
        open("pat@northside.example.org", cancelAppointmentId = 101)
        waitUntil { host.snackbarText() != null }
        assertEquals("Your clinic does not allow you to cancel this appointment", host.snackbarText())
        assertTrue(101 in onServer())

        open("pat@northside.example.org", cancelAppointmentId = 105, count = 4)
        assertFalse(105 in onServer())
        assertFalse("Secure messages" in cards())
    }
}
