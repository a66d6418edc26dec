/*
 * Tidies the typed card fields before the payment processor gets them.
 */
package ca.qualalor.oncallhealthandroid.payment

import paymentprocessor.PaymentProcessor

/** Hands the card fields the user typed to the payment processor. */
class PaymentCardManager {
    /** [expiry] is `MM/YY` (or `MM/YYYY`); [callback] gets the processor's payment-method id. */
    fun createPaymentMethod(number: String, expiry: String, cvc: String, callback: (Result<String>) -> Unit) {
        // "04/27" gives month 4 and year 27. The appended zeros cover a missing slash, so "04"
        // gives year 0. Unreadable parts become 0.
        val (month, year) = expiry.split("/").map { it.trim().toIntOrNull() ?: 0 } + 0 + 0
        // Years below 100 gain 2000, so 27 becomes 2027. Spaces are removed from the card number.
        PaymentProcessor.createPaymentMethod(number.replace(" ", ""), month, if (year < 100) 2000 + year else year, cvc.trim(), callback)
    }
}
