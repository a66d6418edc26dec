/*
 * Holds direct references to the two-factor screen's views so the activity looks each one up only
 * once. inflate builds the layout without a parent and passes the result to bind. bind finds each
 * view by id under the root, and it can also wrap a view inflated elsewhere.
 */
package ca.qualalor.oncallhealthandroid.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.components.LoadingToast

/** View binding of `activity_two_factor_auth.xml`, in the shape of a generated one. */
class ActivityTwoFactorAuthBinding private constructor(
    val root: View,
    val close: View,
    val codeField: EditText,
    val issuesLoggingIn: TextView,
    val loadingToast: LoadingToast,
    val resendCode: View,
    val securityCodeMessage: TextView,
    val submitCodeButton: Button
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityTwoFactorAuthBinding =
            bind(inflater.inflate(R.layout.activity_two_factor_auth, null, false))

        /**
         * The lookups are passed by position, so their order must match the constructor's
         * parameter order.
         */
        @JvmStatic
        fun bind(root: View) = ActivityTwoFactorAuthBinding(
            root,
            root.findViewById(R.id.close),
            root.findViewById(R.id.code_field),
            root.findViewById(R.id.issues_logging_in),
            root.findViewById(R.id.loading_toast),
            root.findViewById(R.id.resend_code),
            root.findViewById(R.id.security_code_message),
            root.findViewById(R.id.submit_code_button)
        )
    }
}
