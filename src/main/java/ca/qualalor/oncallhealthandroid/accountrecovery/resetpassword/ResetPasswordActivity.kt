/*
 * Posts the reset token from the launching intent and the typed password to auth/reset-password.
 * Passwords under eight characters are rejected before any request is made. Server errors show
 * their message in a snackbar and leave the screen open for another try.
 */
package ca.qualalor.oncallhealthandroid.accountrecovery.resetpassword

import android.os.Bundle
import android.view.View
import android.widget.EditText
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.activities.OCActivity
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar

/** Sets a new password with the `token` of a reset-password link; RESULT_OK once the server took it. */
class ResetPasswordActivity : OCActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        val password = findViewById<EditText>(R.id.password)
        findViewById<View>(R.id.submit).setOnClickListener {
            if (password.text.length < 8) return@setOnClickListener displaySnackbar(getString(R.string.password_too_short))
            val body = mapOf("token" to intent.getStringExtra("token"), "password" to password.text.toString())
            // The callback runs on the main thread, so finishing the activity and showing a
            // snackbar here both happen on the UI thread.
            OnCallRequest.send<Unit>(this, "POST", "auth/reset-password", body) { result ->
                result.onSuccess { setResult(RESULT_OK); finish() }
                    .onFailure { displaySnackbar(it.message ?: getString(R.string.unexpected_error)) }
            }
        }
    }
}
