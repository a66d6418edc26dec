/*
 * Screen where the user enters a six-character security code to finish two-factor sign-in. It
 * reads the username, password and last two digits from the launching intent. Submit is enabled
 * only while the field holds exactly six characters, and tapping it hands the code to
 * loginService. Resend runs the whole login again through a LoginHelper built from the injected
 * services. Close logs out, and the back button is ignored, so the user must either submit a code
 * or log out.
 */
package ca.qualalor.oncallhealthandroid.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.activities.OCActivity
import ca.qualalor.oncallhealthandroid.api.GmpStatementsService
import ca.qualalor.oncallhealthandroid.api.LoginService
import ca.qualalor.oncallhealthandroid.api.MessageService
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.api.OrganizationService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.components.WebViewActivity
import ca.qualalor.oncallhealthandroid.databinding.ActivityTwoFactorAuthBinding
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper
import ca.qualalor.oncallhealthandroid.helpers.LoginHelper
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar
import ca.qualalor.oncallhealthandroid.helpers.showIf
import ca.qualalor.oncallhealthandroid.monitoring.Monitor
import org.koin.android.ext.android.inject

class TwoFactorAuthActivity : OCActivity() {
    companion object {
        /**
         * Intent extra keys the launching screen must fill. USERNAME and PASSWORD are needed for
         * resend, and LAST_TWO_DIGITS is shown in the message.
         */
        const val USERNAME = "USERNAME"
        const val PASSWORD = "PASSWORD"
        const val LAST_TWO_DIGITS = "LAST_TWO_DIGITS"
    }

    lateinit var binding: ActivityTwoFactorAuthBinding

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
        binding = ActivityTwoFactorAuthBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If LAST_TWO_DIGITS is absent, the message keeps the text set in the layout.
        intent.getStringExtra(LAST_TWO_DIGITS)?.let {
            binding.securityCodeMessage.text = getString(
                R.string.two_factor_authentication_message_1
            ).format(it)
        }

        // The support link is shown only when supportUrl is neither null nor empty, so a tap on it
        // always has an address to open.
        binding.issuesLoggingIn.showIf(!whitelabelHelper.configuration.supportUrl.isNullOrEmpty())
        setTextChangedListener()
        setOnClickListeners()
    }

    private fun setTextChangedListener() {
        binding.codeField.addTextChangedListener(object:TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only the length is checked here, so "123456" enables the button and "12345" or
                // "1234567" disables it.
                binding.submitCodeButton.isEnabled =
                    s != null && s.length == 6
            }
            override fun afterTextChanged(s: Editable?) {}
        })
    }

    private fun setOnClickListeners() {
        binding.issuesLoggingIn.setOnClickListener {
            // If supportUrl is null at tap time, the tap does nothing.
            whitelabelHelper.configuration.supportUrl?.let {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("website_address", it)
                startActivity(intent)
            }
        }

        binding.submitCodeButton.setOnClickListener {
            // A null text shows the invalid-code snackbar instead of calling the service.
            binding.codeField.text?.let {
                binding.loadingToast.show()
                // The loading toast is shown before the call, and the callback gets this activity
                // so it can react to the result.
                loginService.validateTwoFactorCode(it.toString(), ValidateTwoFactorCodeCallback(this))
            } ?: displaySnackbar(getString(R.string.invalid_code))
        }

        binding.resendCode.setOnClickListener {
            // Resending works by logging in again with the stored credentials, which is why both
            // extras are required.
            val username = intent.getStringExtra(USERNAME)
            val password = intent.getStringExtra(PASSWORD)
            if (username != null && password != null) {
                binding.loadingToast.show()
                // A new LoginHelper is built on each tap, using the same injected services as this
                // screen.
                val loginHelper = LoginHelper(
                    this,
                    loginService,
                    messageService,
                    userService,
                    organizationService,
                    userProvider,
                    monitor,
                    whitelabelHelper,
                    gmpStatementsService
                )
                loginHelper.login(username, password, LoginCallback(this))
            } else {
                // Missing credentials show a generic error, and no login is attempted.
                displaySnackbar(getString(R.string.unexpected_error))
            }
       }

        binding.close.setOnClickListener {
            OnCallRequest.logout(this, userProvider)
        }
    }

    /**
     * Not calling super stops the default back handling, so this screen cannot be dismissed with
     * back.
     */
    override fun onBackPressed() {
        // intentionally blank to not allow the back button
    }
}
