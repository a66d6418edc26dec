/*
 * Reuses the regular login layout for single sign-on: the username field is prefilled from the
 * "username" extra and the password field is hidden. Signing in takes two asynchronous steps.
 * IdentityProvider.signIn is called with the trimmed account name, then LoginService.ssoLogin with
 * the assertion it returns. The loading toast stays up across both steps and is hidden by
 * whichever step ends the chain.
 */
package ca.qualalor.oncallhealthandroid.ui.login

import android.os.Bundle
import android.view.View
import android.widget.EditText
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.activities.OCActivity
import ca.qualalor.oncallhealthandroid.api.LoginService
import ca.qualalor.oncallhealthandroid.components.LoadingToast
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar
import org.koin.android.ext.android.inject
import sso.IdentityProvider

/**
 * Sign-in through the organization's identity provider (SSO): the account named is
 * authenticated there and its assertion exchanged for a session. Returns RESULT_OK then.
 */
class AlternativeLoginActivity : OCActivity() {
    private val loginService: LoginService by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val account = findViewById<EditText>(R.id.username)
        account.setText(intent.getStringExtra("username"))
        findViewById<View>(R.id.password).visibility = View.GONE
        val loadingToast = findViewById<LoadingToast>(R.id.loading_toast)

        findViewById<View>(R.id.sign_in).setOnClickListener {
            loadingToast.show()
            // Trimming drops stray spaces around the account name, for example " sam " becomes
            // "sam".
            IdentityProvider.signIn(account.text.toString().trim()) { assertion ->
                assertion.onSuccess {
                    loginService.ssoLogin(it) { session ->
                        loadingToast.hide()
                        // Only a started session closes the activity; a failure leaves it open for
                        // another attempt.
                        session.onSuccess { setResult(RESULT_OK); finish() }
                            .onFailure { error -> displaySnackbar(error.message ?: getString(R.string.unexpected_error)) }
                    }
                }.onFailure {
                    loadingToast.hide()
                    // Every identity-provider failure shows the same enter-email prompt, whatever
                    // its cause.
                    displaySnackbar(getString(R.string.enter_email))
                }
            }
        }
    }
}
