/*
 * Defines adding a card as a default method on an interface. An implementer supplies the services,
 * card manager and delegate as properties. Control runs through two chained callbacks: the card
 * becomes a processor id, and the id goes to the server.
 */
package ca.qualalor.oncallhealthandroid.payment

import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService

/** Adds a card as the signed-in user's payment method. */
interface UpdatePaymentMethod {
    val userService: UserService
    val userProvider: UserProvider
    val paymentCardManager: PaymentCardManager
    val updatePaymentMethodDelegate: UpdatePaymentMethodDelegate

    /**
     * The payment processor turns the card into a payment method, the server stores it for the
     * user and hands back the user, who then has payment info; the delegate hears the outcome.
     */
    fun updatePaymentMethod(number: String, expiry: String, cvc: String) {
        // A processor failure ends the flow before the server is called. Either failure reaches
        // the delegate with the exception message, which may be null.
        paymentCardManager.createPaymentMethod(number, expiry, cvc) { created ->
            created.onSuccess { paymentMethodId ->
                userService.updatePaymentMethod(paymentMethodId) { stored ->
                    stored.onSuccess {
                        // The returned user replaces the signed-in one before the delegate hears
                        // of success, so code reacting to onPaymentMethodUpdated already sees the
                        // new user.
                        userProvider.loggedInUser = it
                        updatePaymentMethodDelegate.onPaymentMethodUpdated()
                    }.onFailure { updatePaymentMethodDelegate.onPaymentMethodFailed(it.message) }
                }
            }.onFailure { updatePaymentMethodDelegate.onPaymentMethodFailed(it.message) }
        }
    }
}
