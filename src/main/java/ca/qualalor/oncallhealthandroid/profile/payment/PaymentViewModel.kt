/*
 * View model for payment settings that passes the services UpdatePaymentMethod needs through
 * overridden constructor properties, and reports whether the logged-in user has payment
 * information.
 */
package ca.qualalor.oncallhealthandroid.profile.payment

import androidx.lifecycle.ViewModel

import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.payment.PaymentCardManager
import ca.qualalor.oncallhealthandroid.payment.UpdatePaymentMethod
import ca.qualalor.oncallhealthandroid.payment.UpdatePaymentMethodDelegate

class PaymentViewModel(
    override val userService: UserService,
    override val userProvider: UserProvider,
    override val paymentCardManager: PaymentCardManager,
    override val updatePaymentMethodDelegate: UpdatePaymentMethodDelegate
) : ViewModel(), UpdatePaymentMethod {

    /**
     * False when no user is logged in or the flag is null.
     */
    val hasPaymentInfo : Boolean
        get() = userProvider.loggedInUser?.hasPaymentInfo == true
}
