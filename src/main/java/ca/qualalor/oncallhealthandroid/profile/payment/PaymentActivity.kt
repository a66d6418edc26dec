/*
 * Reads card number, expiry and CVC as raw text from three fields and hands them to
 * PaymentViewModel when Save is tapped. The activity implements UpdatePaymentMethodDelegate and
 * passes itself to the view model through Koin's parametersOf. A loading toast appears on Save and
 * is hidden by either callback, so each request has to end in one of them for the toast to go
 * away.
 */
package ca.qualalor.oncallhealthandroid.profile.payment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.activities.OCActivity
import ca.qualalor.oncallhealthandroid.components.LoadingToast
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar
import ca.qualalor.oncallhealthandroid.helpers.showIf
import ca.qualalor.oncallhealthandroid.payment.UpdatePaymentMethodDelegate
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Asks for a card and adds it as the user's payment method, finishing with RESULT_OK once it is
 * stored. Skipping is offered only with the `allowedToSkip` extra.
 */
class PaymentActivity : OCActivity(), UpdatePaymentMethodDelegate {
    internal val viewModel: PaymentViewModel by viewModel { parametersOf(this) }
    private lateinit var loadingToast: LoadingToast

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        loadingToast = findViewById(R.id.loading_toast)
        val number = findViewById<EditText>(R.id.card_number)
        val expiry = findViewById<EditText>(R.id.card_expiry)
        val cvc = findViewById<EditText>(R.id.card_cvc)
        findViewById<View>(R.id.save_card).setOnClickListener {
            loadingToast.show()
            viewModel.updatePaymentMethod(number.text.toString(), expiry.text.toString(), cvc.text.toString())
        }
        findViewById<View>(R.id.skip).apply {
            // The extra defaults to false, so Skip stays hidden unless the caller asks for it.
            showIf(intent.getBooleanExtra("allowedToSkip", false))
            // Skipping sets no result, so the caller gets the default RESULT_CANCELED.
            setOnClickListener { finish() }
        }
    }

    override fun onPaymentMethodUpdated() {
        loadingToast.hide()
        setResult(RESULT_OK)
        finish()
    }

    override fun onPaymentMethodFailed(message: String?) {
        loadingToast.hide()
        // The activity stays open after a failure, so the user can correct the card and try again.
        displaySnackbar(message ?: getString(R.string.unexpected_error))
    }
}
