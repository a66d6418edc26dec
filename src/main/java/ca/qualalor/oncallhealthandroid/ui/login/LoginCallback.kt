/*
 * Implements LoginHelper.Callback for whichever activity it is built with, so the login screens
 * and the two-factor screen share one way of handling outcomes.
 */
package ca.qualalor.oncallhealthandroid.ui.login

import android.app.Activity
import android.content.Intent
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.ApiException
import ca.qualalor.oncallhealthandroid.helpers.LoginHelper
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar

/**
 * What a sign-in screen does with the outcome: a started session returns RESULT_OK, the
 * two-factor step opens TwoFactorAuthActivity (or, when already there, tells that a new code was
 * sent), a failure shows its message.
 */
class LoginCallback(private val activity: Activity) : LoginHelper.Callback {
    companion object {
        /**
         * The request code under which TwoFactorAuthActivity's result comes back to the launching
         * activity.
         */
        const val TWO_FACTOR_REQUEST = 1
    }

    override fun onSessionStarted() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onTwoFactorRequired(username: String, password: String, lastTwoDigits: String?) {
        // A second two-factor demand while already on that screen is treated as a resend, so no
        // second screen is stacked.
        if (activity is TwoFactorAuthActivity) {
            activity.displaySnackbar(activity.getString(R.string.new_code_sent))
            return
        }
        // The credentials travel as extras; lastTwoDigits may be null.
        val intent = Intent(activity, TwoFactorAuthActivity::class.java)
            .putExtra(TwoFactorAuthActivity.USERNAME, username)
            .putExtra(TwoFactorAuthActivity.PASSWORD, password)
            .putExtra(TwoFactorAuthActivity.LAST_TWO_DIGITS, lastTwoDigits)
        activity.startActivityForResult(intent, TWO_FACTOR_REQUEST)
    }

    override fun onFailure(error: Throwable) {
        activity.displaySnackbar(
            (error as? ApiException)?.message ?: activity.getString(R.string.unexpected_error)
        )
    }
}
