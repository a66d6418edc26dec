/*
 * Drives the appointment-reminder screen through its Compose semantics tree against a fake API
 * server, and reads the saved preferences back from that server's data. Each test opens the
 * activity through Robolectric and records its controller so teardown can destroy it. Each test
 * then polls with waitFor while the probe idles the main thread. Controls are found by the text
 * they show and invoked through semantics actions instead of touch events, so every acting helper
 * idles the probe afterwards. The probe must be installed before any screen opens and uninstalled
 * only after the screens are destroyed and their queued work has run.
 */
package ca.qualalor.oncallhealthandroid.profile.notification.reminders

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import ca.qualalor.oncallhealthandroid.ApiServerRule
import ca.qualalor.oncallhealthandroid.ComposeProbe
import ca.qualalor.oncallhealthandroid.waitUntil
import com.google.gson.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class AppointmentRemindersTest {
    /**
     * The fake server; tests that seed its data must do so before signIn and open, because the
     * screen reads it on load.
     */
    @get:Rule val api = ApiServerRule()
    /**
     * Installed in setup and uninstalled in teardown; in between it exposes the composed nodes and
     * texts the helpers search.
     */
    private val probe = ComposeProbe()
    /**
     * Every controller that open created, including a second screen in the same test, so teardown
     * can destroy each one.
     */
    private val opened = mutableListOf<ActivityController<AppointmentReminderActivity>>()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before fun install() {
        probe.install()
    }

    /** Destroys the screens, so that no composition of theirs outlives the test and its Koin. */
    @After fun uninstall() {
        opened.forEach { it.pause().stop().destroy() }
        // Runs what the teardown queued: Compose's main dispatcher stalls if that is dropped
        probe.idle()
        probe.uninstall()
    }

    /**
     * Tests that call this before open get a successful first load; opening first, as the retry
     * test does, makes that load fail.
     */
    private fun signIn() = api.signIn("pat@northside.example.org")

    /**
     * The flag travels as the IS_ONBOARDING extra; setup() runs create, start and resume, so the
     * composition exists when this returns.
     */
    private fun open(onboarding: Boolean = false): AppointmentReminderActivity {
        val intent = Intent(context, AppointmentReminderActivity::class.java)
            .putExtra(AppointmentReminderActivity.IS_ONBOARDING, onboarding)
        return Robolectric.buildActivity(AppointmentReminderActivity::class.java, intent).also { opened += it }.setup().get()
    }

    /** Waits until [text] is on screen (or gone); [composed] also counts texts scrolled out of view. */
    private fun waitFor(text: String, shown: Boolean = true, composed: Boolean = false) = waitUntil {
        // Each poll first lets pending composition and server callbacks run for a short slice;
        // with shown = false it waits for the text to disappear instead.
        probe.idle(50)
        (text in if (composed) probe.texts() else probe.visibleTexts()) == shown
    }

    /** The node acting for [text]: the nearest clickable one, of the topmost window (a dialog). */
    private fun control(text: String): SemanticsNode {
        // Nodes of later windows come later in the list, so last picks a dialog's node over the
        // screen beneath; last throws when no node has the text, which is why callers waitFor
        // first.
        var n: SemanticsNode? = probe.nodes().last { text in probe.textsOf(it) }
        // Climbs parents until one carries OnClick; the !! throws if the root is passed without
        // finding one.
        while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        return n
    }

    private fun click(text: String) {
        // Calls the click handler directly, not through a touch event, then idles so its effects
        // are composed before the next check.
        control(text).config[SemanticsActions.OnClick].action!!.invoke()
        probe.idle()
    }

    /**
     * Uses the same lookup as click, so it reports on the clickable ancestor of the last node
     * showing the text.
     */
    private fun enabled(text: String) = SemanticsProperties.Disabled !in control(text).config

    private fun type(text: String) {
        // Writes into the last field that accepts SetText, which is the one in the topmost dialog;
        // SetText replaces the field's whole content.
        probe.nodes().last { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!
            .invoke(AnnotatedString(text))
        probe.idle()
    }

    /**
     * Re-read from the server on every access, so it reflects saves; "11" is the account key the
     * server stores preferences under.
     */
    private val stored get() = api.server.data.getAsJsonObject("notificationPreferences").getAsJsonObject("11")

    /**
     * Returns numbers exactly as stored; the add test shows a number saved in the form it was
     * typed.
     */
    private fun serverNumbers() = stored.getAsJsonArray("phoneNumbers").map { it.asString }

    /**
     * Opening before signing in makes the first load fail; after signIn, Retry loads the stored
     * values, and Save changes stays disabled because nothing has changed yet.
     */
    @Test fun aFailedLoadShowsRetryWhichLoadsAndShowsThePreferences() {
        open()
        waitFor("Your notification preferences could not be loaded. Please try again.")
        signIn()
        click("Retry")
        waitFor("+15145550142")
        assertTrue("Phone number 1" in probe.visibleTexts())
        assertEquals(ToggleableState.On, control("Text message (SMS)").config[SemanticsProperties.ToggleableState])
        assertEquals(ToggleableState.Off, control("Voice call").config[SemanticsProperties.ToggleableState])
        assertFalse(enabled("Save changes"))
    }

    /**
     * Validation order is empty, then invalid, then duplicate; a differently formatted copy of the
     * stored number counts as a duplicate, yet the accepted new number is saved as typed.
     */
    @Test fun addingChecksEmptyInvalidDuplicateInOrderThenSavesTheNumberOnTheServer() {
        signIn()
        open()
        waitFor("+15145550142")
        click("Add phone number")
        // Each failed Save leaves the dialog open, so the next value is typed into the same field.
        for ((text, error) in listOf(
            "" to "Enter a phone number.",
            "123" to "Enter a valid phone number.",
            "(514) 555-0142" to "This phone number is already in the list."
        )) {
            type(text)
            click("Save")
            waitFor(error)
        }
        type("514 555 0177")
        click("Save")
        // The dialog's helper text vanishing means the dialog closed after a valid number.
        waitFor("Appointment reminders are sent to this number.", shown = false)
        waitFor("514 555 0177")
        click("Save changes")
        waitFor("Notification preferences saved.")
        assertEquals(listOf("+15145550142", "514 555 0177"), serverNumbers())
        assertFalse(enabled("Save changes"))
    }

    @Test fun theAddButtonIsDisabledAtTenNumbers() {
        // Seeds nine numbers, from +15145550100 to +15145550108; JsonObject.add replaces any
        // existing phoneNumbers member, and one more number reaches ten.
        stored.add("phoneNumbers", JsonArray().apply { (0..8).forEach { add("+1514555010$it") } })
        signIn()
        open()
        // composed = true because the longer list can push later numbers out of view.
        waitFor("+15145550108", composed = true)
        assertTrue(enabled("Add phone number"))
        click("Add phone number")
        type("+15145550109")
        click("Save")
        waitFor("+15145550109", composed = true)
        assertFalse(enabled("Add phone number"))
    }

    @Test fun deletingAsksThenRemovesAndBackAsksAboutUnsavedChanges() {
        signIn()
        val activity = open()
        waitFor("+15145550142")
        // "Delete" first names the menu item and then the confirm dialog's button; control takes
        // the last match, so the second click lands on the dialog.
        click("Edit or delete phone number 1")
        waitFor("Delete")
        click("Delete")
        waitFor("Delete this phone number?")
        click("Delete")
        waitFor("+15145550142", shown = false)
        assertTrue(enabled("Save changes"))

        // The on-screen Back and the system back both lead to the unsaved-changes dialog, and
        // "Back to editing" keeps the activity alive.
        click("Back")
        waitFor("Unsaved changes")
        click("Back to editing")
        waitFor("Unsaved changes", shown = false)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("Unsaved changes")
        assertFalse(activity.isFinishing)
        click("Discard changes")
        assertTrue(activity.isFinishing)
        // The deleted number is still on the server because the change was discarded, not saved.
        assertEquals(listOf("+15145550142"), serverNumbers())
    }

    /**
     * In onboarding there is no Back control; Save and continue finishes with RESULT_OK, while
     * system back followed by discarding finishes with RESULT_CANCELED.
     */
    @Test fun onboardingSaveLeavesWithOkAndSystemBackWithCanceled() {
        signIn()
        val onboarding = open(onboarding = true)
        waitFor("+15145550142")
        assertFalse("Back" in probe.texts())
        click("Save and continue")
        // Polled because the activity finishes only after the asynchronous save returns.
        waitUntil { onboarding.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).resultCode)

        // A second screen in the same test; its controller also joins opened and is destroyed in
        // teardown.
        val leaving = open(onboarding = true)
        waitFor("+15145550142")
        leaving.onBackPressedDispatcher.onBackPressed()
        waitFor("Unsaved changes")
        assertFalse(leaving.isFinishing)
        click("Discard changes")
        assertTrue(leaving.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(leaving).resultCode)
    }
}
