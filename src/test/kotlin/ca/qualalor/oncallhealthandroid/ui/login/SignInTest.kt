/*
 * Exercises sign-in against the fake API server: password login, a two-factor step, logout from
 * that step, restoring a stored session and SSO login for an organization. login prefills the
 * credentials through intent extras and clicks sign in right after setup. Results arrive
 * asynchronously, so each check polls with waitUntil before reading the activity result, the
 * UserProvider from Koin, or the stored token. The two-factor test also feeds the second
 * activity's result back into the login activity by hand, because Robolectric does not chain them.
 */
package ca.qualalor.oncallhealthandroid.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import ca.qualalor.oncallhealthandroid.ApiServerRule
import ca.qualalor.oncallhealthandroid.koin
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.api.OrganizationService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.components.WebViewActivity
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper
import ca.qualalor.oncallhealthandroid.helpers.LoginHelper
import ca.qualalor.oncallhealthandroid.login.LoginActivity
import ca.qualalor.oncallhealthandroid.snackbarText
import ca.qualalor.oncallhealthandroid.waitUntil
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

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @get:Rule val api = ApiServerRule()

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * Resolved from Koin on every access, so it always returns the provider the app itself uses.
     */
    private val userProvider get() = koin<UserProvider>()

    /**
     * The credentials arrive as the username and password extras; the click happens immediately,
     * so callers must wait for the outcome.
     */
    private fun login(username: String, password: String): LoginActivity {
        val intent = Intent(context, LoginActivity::class.java).putExtra("username", username).putExtra("password", password)
        val activity = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.sign_in).performClick()
        return activity
    }

    /**
     * A successful password login finishes with RESULT_OK, fills user 11 with its landing
     * configuration, and stores a token.
     */
    @Test fun passwordSignInReturnsOkAndFillsTheUser() {
        val activity = login("pat@northside.example.org", "patient-pass-1")
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(11, userProvider.loggedInUser?.id)
        assertEquals(true, userProvider.landingConfig?.hasConfirmedNotificationPreferences)
        assertTrue(OnCallRequest.hasToken(activity))
    }

    /**
     * Empty fields are rejected with a local message, and a wrong password with the server's
     * message; in both cases no token is stored and the screen stays.
     */
    @Test fun emptyFieldsAndAWrongPasswordStayWithAnError() {
        val empty = login("", "")
        waitUntil { empty.snackbarText() != null }
        assertEquals("Enter your email and password.", empty.snackbarText())
        val wrong = login("pat@northside.example.org", "nope")
        waitUntil { wrong.snackbarText() != null }
        assertEquals("The email or password is incorrect", wrong.snackbarText())
        assertFalse(wrong.isFinishing)
        assertFalse(OnCallRequest.hasToken(wrong))
    }

    @Test fun twoFactorStepTakesOnlyTheRightCodeAndResendIssuesANewOne() {
        val login = login("sam@northside.example.org", "secure-pass-1")
        // This account needs a second factor, so login starts TwoFactorAuthActivity for a result,
        // passing the phone's last two digits.
        waitUntil { shadowOf(login).peekNextStartedActivityForResult() != null }
        val started = shadowOf(login).nextStartedActivityForResult
        assertEquals("42", started.intent.getStringExtra(TwoFactorAuthActivity.LAST_TWO_DIGITS))

        // A one-element array gives the callback a mutable flag; the organization configuration is
        // loaded before the two-factor screen is built.
        val configured = booleanArrayOf(false)
        koin<OrganizationService>().getConfigurations { configured[0] = true }
        waitUntil { configured[0] }
        val twoFactor = Robolectric.buildActivity(TwoFactorAuthActivity::class.java, started.intent).setup().get()
        val binding = twoFactor.binding
        assertTrue(binding.securityCodeMessage.text.endsWith("ending in 42."))
        val code = binding.codeField
        // Only exactly six characters enable submit: both five and seven leave it disabled.
        for ((text, enabled) in listOf("12345" to false, "1234567" to false, "123456" to true)) {
            code.setText(text)
            assertEquals(text, enabled, binding.submitCodeButton.isEnabled)
        }

        // The server records the code it last texted to each email; resending replaces it.
        val first = api.server.textedCodes.getValue("sam@northside.example.org")
        binding.resendCode.performClick()
        waitUntil { twoFactor.snackbarText() == "A new code was sent." }
        // Waiting for the snackbar to clear makes the next snackbar check see a fresh message.
        waitUntil { twoFactor.snackbarText() == null }
        val second = api.server.textedCodes.getValue("sam@northside.example.org")
        // Submits a code that must be wrong: the old code if the resend changed it, otherwise the
        // old code with an "x" in front cut to six characters, so "123456" becomes "x12345".
        code.setText(if (first == second) "x$first".take(6) else first)
        binding.submitCodeButton.performClick()
        waitUntil { twoFactor.snackbarText() == "That code is not valid." }
        assertFalse(twoFactor.isFinishing)

        code.setText(second)
        binding.submitCodeButton.performClick()
        waitUntil { twoFactor.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(twoFactor).resultCode)
        assertEquals(12, userProvider.loggedInUser?.id)
        // Hands the two-factor result to the login activity, which then finishes with RESULT_OK
        // itself.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(login.isFinishing)

        // After back, the issues link still opens WebViewActivity with the organization's support
        // address.
        twoFactor.onBackPressed()
        binding.issuesLoggingIn.performClick()
        val support = shadowOf(twoFactor).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, support.component?.className)
        assertEquals("https://support.northside.example.org/sign-in-help", support.getStringExtra("website_address"))
    }

    /**
     * Opened without the LAST_TWO_DIGITS extra, the issues link stays GONE; close clears the token
     * and the user at once, while the server session ends later.
     */
    @Test fun closeLogsOutAndClearsTheToken() {
        api.signIn("sam@northside.example.org")
        val intent = Intent(context, TwoFactorAuthActivity::class.java)
        val twoFactor = Robolectric.buildActivity(TwoFactorAuthActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, twoFactor.binding.issuesLoggingIn.visibility)
        twoFactor.binding.close.performClick()
        assertFalse(OnCallRequest.hasToken(twoFactor))
        assertNull(userProvider.loggedInUser)
        waitUntil { api.server.sessions.isEmpty() }
    }

    @Test fun storedSessionIsRestoredAndARejectedTokenDropped() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Stores the token, runs startNewSession and waits for its callback; a valid session fills
        // the user, and a rejected one clears both the user and the token.
        fun restore(token: String) {
            OnCallRequest.setToken(activity, token)
            val done = booleanArrayOf(false)
            // Each koin() call resolves one constructor argument by its type; the last argument is
            // false.
            LoginHelper(activity, koin(), koin(), koin(), koin(), userProvider, koin(), koin(), koin(), false)
                .startNewSession { done[0] = true }
            waitUntil { done[0] }
        }
        restore(api.server.newSession(api.server.account("dr.lee@northside.example.org")!!))
        assertEquals(21, userProvider.loggedInUser?.id)
        restore("stale")
        assertNull(userProvider.loggedInUser)
        assertFalse(OnCallRequest.hasToken(activity))
    }

    @Test fun ssoOrganizationSignsInThroughTheIdentityProvider() {
        // Set before the configuration is fetched, so the fetched configuration is that
        // organization's, with SSO on and organization id 2.
        System.setProperty("app.organization", "harbour")
        val whitelabel = koin<WhitelabelHelper>()
        val configured = booleanArrayOf(false)
        koin<OrganizationService>().getConfigurations { configured[0] = true }
        waitUntil { configured[0] }
        assertTrue(whitelabel.configuration.ssoEnabled)
        assertEquals(2, whitelabel.organizationId)

        // This username is refused with a snackbar, and the screen stays open.
        val intent = Intent(context, AlternativeLoginActivity::class.java).putExtra("username", "pat@northside.example.org")
        val refused = Robolectric.buildActivity(AlternativeLoginActivity::class.java, intent).setup().get()
        refused.findViewById<View>(R.id.sign_in).performClick()
        waitUntil { refused.snackbarText() != null }
        assertFalse(refused.isFinishing)

        // Built without extras, the username is typed in, and the identity-provider flow finishes
        // with RESULT_OK for user 31.
        val activity = Robolectric.buildActivity(AlternativeLoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.username).setText("alex@harbour.example.org")
        activity.findViewById<View>(R.id.sign_in).performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(31, userProvider.loggedInUser?.id)
    }
}
