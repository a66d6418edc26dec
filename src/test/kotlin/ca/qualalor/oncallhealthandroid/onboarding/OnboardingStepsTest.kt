/*
 * Tests onboarding screens one at a time rather than through MainActivity. The payment screen
 * saves a valid card and rejects bad ones, the tutorial returns OK or CANCELED, and the forms
 * screen words its count and hides skip for required forms. The canSeeFormInOnboarding rule is
 * also checked directly. signIn loads the session through the app's UserService and returns the
 * resulting User, which the screens receive as an intent extra.
 */
package ca.qualalor.oncallhealthandroid.onboarding

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import ca.qualalor.oncallhealthandroid.ApiServerRule
import ca.qualalor.oncallhealthandroid.ComposeProbe
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.FormService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.attachments.forms.FormOnboardingActivity
import ca.qualalor.oncallhealthandroid.compose.tutorial.ComposeTutorialActivity
import ca.qualalor.oncallhealthandroid.koin
import ca.qualalor.oncallhealthandroid.profile.payment.PaymentActivity
import ca.qualalor.oncallhealthandroid.snackbarText
import ca.qualalor.oncallhealthandroid.waitUntil
import com.qualalor.oncallformkit.models.Form
import com.qualalor.oncallformkit.models.User
import com.qualalor.oncallformkit.models.canSeeFormInOnboarding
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
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class OnboardingStepsTest {
    @get:Rule val api = ApiServerRule()

    private val context get() = RuntimeEnvironment.getApplication()

    private fun signIn(username: String): User {
        api.signIn(username)
        var user: User? = null
        // The callback is async; the local var is polled until it is set, and getOrThrow turns a
        // failed load into an exception.
        koin<UserService>().loadSession { user = it.getOrThrow() }
        waitUntil { user != null }
        return user!!
    }

    private fun paymentScreen(): PaymentActivity {
        val user = signIn("casey@northside.example.org")
        val intent = Intent(context, PaymentActivity::class.java)
            .putExtra(User::class.java.simpleName, user).putExtra("allowedToSkip", false)
        return Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
    }

    private fun PaymentActivity.enterCard(number: String, expiry: String, cvc: String) {
        findViewById<EditText>(R.id.card_number).setText(number)
        findViewById<EditText>(R.id.card_expiry).setText(expiry)
        findViewById<EditText>(R.id.card_cvc).setText(cvc)
        findViewById<View>(R.id.save_card).performClick()
    }

    /**
     * The last two digits of next year's number, so the valid expiry used below is always in the
     * future.
     */
    private val nextYear = (Calendar.getInstance().get(Calendar.YEAR) + 1) % 100

    @Test fun aValidCardBecomesTheUsersPaymentMethodOnTheServer() {
        val activity = paymentScreen()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.skip).visibility)
        assertFalse(activity.viewModel.hasPaymentInfo)
        activity.enterCard("4242 4242 4242 4242", "12/$nextYear", "123")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.viewModel.hasPaymentInfo)
        // The saved card is recorded on the server under user id 13.
        assertTrue(api.server.data.getAsJsonObject("paymentMethods").get("13").asString.isNotEmpty())
        // Loading the session again shows that the server now reports payment info and no longer
        // requires it.
        val reloaded = signIn("casey@northside.example.org")
        assertEquals(true, reloaded.hasPaymentInfo)
        assertNull(reloaded.permissions?.requiresPaymentInfo)
    }

    @Test fun anInvalidCardShowsTheErrorAndStoresNothing() {
        val activity = paymentScreen()
        // Each case breaks one field: the first card number differs from the valid one only in its
        // last digit, then a month of 13, then an expiry in the past, then a letter in the
        // security code.
        for ((card, error) in listOf(
            listOf("4242 4242 4242 4241", "12/$nextYear", "123") to "The card number is not valid.",
            listOf("4242424242424242", "13/$nextYear", "123") to "The expiry date is not valid.",
            listOf("4242424242424242", "01/20", "123") to "The card has expired.",
            listOf("4242424242424242", "12/$nextYear", "12a") to "The security code is not valid."
        )) {
            activity.enterCard(card[0], card[1], card[2])
            waitUntil { activity.snackbarText() == error }
            // Waiting for the snackbar to go before the next case keeps one case's message from
            // passing for the next one's.
            waitUntil { activity.snackbarText() == null }
        }
        assertFalse(activity.isFinishing)
        assertEquals(0, api.server.data.getAsJsonObject("paymentMethods").size())
        assertFalse(activity.viewModel.hasPaymentInfo)
    }

    @Test fun theTutorialFinishesOkOnItsLastPageAndBackCancels() {
        // The probe is uninstalled in finally, so a failed assertion does not leave it installed
        // for later tests.
        val probe = ComposeProbe().install()
        try {
            val activity = Robolectric.buildActivity(ComposeTutorialActivity::class.java).setup().get()
            // Idling lets the first composition run before anything is clicked.
            probe.idle()
            probe.click("Next")
            assertTrue("Your appointments" in probe.texts())
            probe.click("Next")
            // After two Next clicks the tutorial is on its last page and still open; only "Get
            // started" finishes it with RESULT_OK.
            assertFalse(activity.isFinishing)
            probe.click("Get started")
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)

            val backed = Robolectric.buildActivity(ComposeTutorialActivity::class.java).setup().get()
            backed.onBackPressedDispatcher.onBackPressed()
            assertTrue(backed.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(backed).resultCode)
        } finally {
            probe.uninstall()
        }
    }

    @Test fun theFormsScreenTellsTheCountAndOffersNoSkipWhenAFormIsRequired() {
        signIn("pat@northside.example.org")
        var forms: List<Form>? = null
        // Loads the forms and keeps those canSeeFormInOnboarding allows for the logged-in user;
        // for this account that leaves two, at least one of them required.
        koin<FormService>().getAppointmentForms(null) { result ->
            forms = result.getOrThrow().results.filter { canSeeFormInOnboarding(koin<UserProvider>().loggedInUser, it) }
        }
        waitUntil { forms != null }
        fun screen(count: Int, required: Boolean): FormOnboardingActivity {
            val intent = Intent(context, FormOnboardingActivity::class.java)
                .putExtra("INCOMPLETE_FORM_COUNT", count).putExtra("HAS_REQUIRED_FORM", required)
            return Robolectric.buildActivity(FormOnboardingActivity::class.java, intent).setup().get()
        }
        // The screen is built from the loaded count and required flag, so the message and the
        // hidden skip button follow from the server data.
        val activity = screen(forms!!.size, forms!!.any { it.isRequired })
        assertEquals("You have 2 forms to fill in. At least one of them is required.",
            activity.findViewById<TextView>(R.id.forms_message).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.skip).visibility)
        activity.findViewById<View>(R.id.continue_button).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        // With one optional form the message drops the required sentence and the skip button is
        // shown.
        val optional = screen(1, false)
        assertEquals("You have 1 form to fill in.", optional.findViewById<TextView>(R.id.forms_message).text.toString())
        assertEquals(View.VISIBLE, optional.findViewById<View>(R.id.skip).visibility)
        optional.findViewById<View>(R.id.skip).performClick()
        assertTrue(optional.isFinishing)
    }

    /**
     * Only incomplete forms whose patientId matches the user's id pass the check; a null user
     * never passes.
     */
    @Test fun onboardingShowsOnlyTheUsersOwnFormsStillToBeFilledIn() {
        val user = User(id = 11)
        assertTrue(canSeeFormInOnboarding(user, Form(patientId = 11)))
        assertFalse(canSeeFormInOnboarding(user, Form(patientId = 11, isComplete = true)))
        assertFalse(canSeeFormInOnboarding(user, Form(patientId = 14)))
        assertFalse(canSeeFormInOnboarding(null, Form(patientId = 11)))
    }
}
