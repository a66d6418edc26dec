/*
 * Receives one of two outcomes from updatePaymentMethod. The failure message may be null.
 */
package ca.qualalor.oncallhealthandroid.payment

/** Told how adding a payment method ended. */
interface UpdatePaymentMethodDelegate {
    fun onPaymentMethodUpdated()

    fun onPaymentMethodFailed(message: String?)
}
