/*
 * Tests the Compose screen for requesting a data restriction, reading and driving its semantics
 * tree through ComposeProbe. The probe is installed before each test and removed after it. open
 * waits until the loaded profile text shows; type and typed write and read the one editable field
 * through semantics; clickLast climbs from a text node to its clickable ancestor. Requests the
 * server stores are read from its data under "cr-11", which is null until one arrives.
 */
package ca.qualalor.oncallhealthandroid.profile.mydata.restrictions.request

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import ca.qualalor.oncallhealthandroid.ApiServerRule
import ca.qualalor.oncallhealthandroid.ComposeProbe
import ca.qualalor.oncallhealthandroid.waitUntil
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

@RunWith(RobolectricTestRunner::class)
class RequestDataRestrictionTest {
    @get:Rule val api = ApiServerRule()
    private val probe = ComposeProbe()
    private lateinit var token: String

    @Before fun signIn() {
        probe.install()
        // The session token is kept so a test can remove and restore that session on the server.
        token = api.signIn("pat@northside.example.org")
    }

    @After fun tearDown() = probe.uninstall()

    private fun open() = Robolectric.buildActivity(RequestDataRestrictionActivity::class.java).setup().also {
        // Each poll advances the UI by idle(16) before checking, because the profile arrives from
        // the server.
        waitUntil { probe.idle(16); "Pat Rivers" in probe.texts() }
        assertTrue("Northside Community Health" in probe.texts())
    }

    private fun type(text: String) {
        // The first node with a SetText action is the request field; invoking that action replaces
        // its text as typing would.
        probe.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }
            .config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        probe.idle()
    }

    /**
     * Returns the field's current text; firstNotNullOf fails if no node has editable text.
     */
    private fun typed() = probe.nodes().firstNotNullOf { it.config.getOrNull(SemanticsProperties.EditableText)?.text }

    /** Clicks the last node showing [text]: the sheet's own button where the screen has one alike. */
    private fun clickLast(text: String) {
        // The text node itself may not be clickable, so the loop walks up through parents until
        // one has OnClick; the !! fails if none does.
        var n: SemanticsNode? = probe.nodes().last { text in probe.textsOf(it) }
        while (n!!.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        n.config[SemanticsActions.OnClick].action!!()
        probe.idle()
    }

    private fun stored() = api.server.data.getAsJsonObject("dataRestrictionRequests").getAsJsonArray("cr-11")

    /**
     * Sending with no text, or with spaces only, shows the error and sends nothing; typing any
     * text clears the error.
     */
    @Test fun emptySendShowsTheErrorAndSendsNothing() {
        val activity = open().get()
        probe.click("Send")
        assertTrue("Enter your request before submitting." in probe.texts())
        type("x")
        assertFalse("Enter your request before submitting." in probe.texts())
        type("   ")
        probe.click("Send")
        assertTrue("Enter your request before submitting." in probe.texts())
        assertEquals(null, stored())
        assertFalse(activity.isFinishing)
    }

    @Test fun failedSendShowsTheFailureAndARetryStoresTheRequestAndLeaves() {
        val activity = open().get()
        type("Hide my visit notes from the front desk")
        // Removing the session makes the send fail on the server; putting it back under the same
        // token lets the retry succeed.
        val account = api.server.sessions.remove(token)!!
        probe.click("Send")
        waitUntil { probe.idle(16); "Your request could not be sent. Please try again." in probe.texts() }
        assertTrue("Send" in probe.texts())
        assertFalse(activity.isFinishing)

        api.server.sessions[token] = account
        // While the server's lock is held the retry cannot complete, so the screen's sending state
        // can be seen in place of the Send button.
        synchronized(api.server) {
            probe.click("Send")
            assertTrue("Sending…" in probe.texts())
            assertFalse("Send" in probe.texts())
        }
        waitUntil { probe.idle(16); activity.isFinishing }
        // single() shows that exactly one request was stored, even though one send failed before
        // it.
        assertEquals("Hide my visit notes from the front desk", stored().single().asJsonObject.get("description").asString)
    }

    /**
     * Back with an empty field leaves at once; with text, back asks first, and both Close and the
     * sheet's Cancel keep the screen and the typed text.
     */
    @Test fun backWithTextAsksBeforeDiscarding() {
        val untouched = open()
        untouched.get().onBackPressedDispatcher.onBackPressed()
        assertTrue(untouched.get().isFinishing)
        untouched.destroy()

        val activity = open().get()
        type("Restrict my records")
        activity.onBackPressedDispatcher.onBackPressed()
        probe.idle()
        assertTrue("Discard changes?" in probe.visibleTexts())
        probe.click("Close")
        assertFalse("Discard changes?" in probe.texts())
        probe.click("Back")
        assertTrue("Discard changes?" in probe.visibleTexts())
        clickLast("Cancel")
        assertFalse("Discard changes?" in probe.texts())
        assertEquals("Restrict my records", typed())
        assertFalse(activity.isFinishing)

        // The screen's own Cancel asks the same question, and choosing to discard finishes the
        // screen without storing anything.
        probe.click("Cancel")
        clickLast("Discard changes")
        assertTrue(activity.isFinishing)
        assertEquals(null, stored())
    }
}
