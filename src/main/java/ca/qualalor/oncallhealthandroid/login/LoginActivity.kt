/*
 * Collects the email and password and checks that both were entered. It then shows the loading
 * toast and hands the sign-in to LoginHelper with a LoginCallback for this activity. The injected
 * services are only passed on to that helper. A RESULT_OK return for
 * LoginCallback.TWO_FACTOR_REQUEST ends this screen with RESULT_OK as well.
 */
package ca.qualalor.oncallhealthandroid.login

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.activities.OCActivity
import ca.qualalor.oncallhealthandroid.api.GmpStatementsService
import ca.qualalor.oncallhealthandroid.api.LoginService
import ca.qualalor.oncallhealthandroid.api.MessageService
import ca.qualalor.oncallhealthandroid.api.OrganizationService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.components.LoadingToast
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper
import ca.qualalor.oncallhealthandroid.helpers.LoginHelper
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar
import ca.qualalor.oncallhealthandroid.monitoring.Monitor
import ca.qualalor.oncallhealthandroid.ui.login.LoginCallback
import org.koin.android.ext.android.inject

/**
 * Sign-in with email and password, prefilled from the `username`/`password` extras. Returns
 * RESULT_OK once a session started, after the two-factor step when the account has one.
 */
class LoginActivity : OCActivity() {
    /**
     * by inject() resolves each service lazily, on first use, which here is the first tap on sign
     * in.
     */
    private val loginService: LoginService by inject()
    private val messageService: MessageService by inject()
    private val userService: UserService by inject()
    private val organizationService: OrganizationService by inject()
    private val gmpStatementsService: GmpStatementsService by inject()
    private val userProvider: UserProvider by inject()
    private val monitor: Monitor by inject()
    private val whitelabelHelper: WhitelabelHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        val username = findViewById<EditText>(R.id.username)
        val password = findViewById<EditText>(R.id.password)
        // A missing extra gives null, which setText shows as an empty field.
        username.setText(intent.getStringExtra("username"))
        password.setText(intent.getStringExtra("password"))

        findViewById<android.view.View>(R.id.sign_in).setOnClickListener {
            // An email of only spaces is refused but a password of only spaces passes; nothing is
            // sent until both checks pass.
            if (username.text.isBlank() || password.text.isEmpty()) {
                displaySnackbar(getString(R.string.enter_email_and_password))
                return@setOnClickListener
            }
            // The toast stays up until LoginHelper hides it when the server answers.
            findViewById<LoadingToast>(R.id.loading_toast).show()
            LoginHelper(
                this, loginService, messageService, userService, organizationService,
                userProvider, monitor, whitelabelHelper, gmpStatementsService
            ).login(username.text.toString().trim(), password.text.toString(), LoginCallback(this))
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other requests, and a two-factor step that did not end with RESULT_OK, leave the user on
        // this screen to try again.
        if (requestCode == LoginCallback.TWO_FACTOR_REQUEST && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }
}
