/*
 * A function object used as the completion of a two-factor code check. It hides the loading toast
 * in TwoFactorAuthActivity's binding before it handles the result.
 */
package ca.qualalor.oncallhealthandroid.ui.login

import android.app.Activity
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.ApiException
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar
import com.qualalor.oncallformkit.models.User

/** A right code finishes the two-factor step with RESULT_OK; a wrong one says so. */
class ValidateTwoFactorCodeCallback(private val activity: TwoFactorAuthActivity) : (Result<User>) -> Unit {
    override fun invoke(result: Result<User>) {
        activity.binding.loadingToast.hide()
        result.onSuccess {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }.onFailure {
            // Only an ApiException with code 400 counts as a wrong code; any other code, or a
            // non-API error, shows the generic message.
            val invalid = (it as? ApiException)?.code == 400
            activity.displaySnackbar(activity.getString(if (invalid) R.string.invalid_code else R.string.unexpected_error))
        }
    }
}
