package paymentprocessor

import java.util.Calendar
import java.util.UUID

/**
 * Stand-in for the payment processor (a billing service, not rebuilt here): it checks a card's
 * fields and turns a valid card into a payment-method id. It charges nothing.
 */
object PaymentProcessor {
    fun createPaymentMethod(number: String, expMonth: Int, expYear: Int, cvc: String, callback: (Result<String>) -> Unit) {
        val now = Calendar.getInstance()
        val error = when {
            number.length !in 12..19 || !number.all { it.isDigit() } || !passesLuhn(number) -> "The card number is not valid."
            expMonth !in 1..12 -> "The expiry date is not valid."
            expYear * 12 + expMonth < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1 -> "The card has expired."
            cvc.length !in 3..4 || !cvc.all { it.isDigit() } -> "The security code is not valid."
            else -> null
        }
        callback(error?.let { Result.failure(IllegalArgumentException(it)) } ?: Result.success("pm_" + UUID.randomUUID().toString().replace("-", "")))
    }

    private fun passesLuhn(number: String): Boolean = number.reversed().withIndex().sumOf { (i, c) ->
        val digit = (c - '0') * (if (i % 2 == 1) 2 else 1)
        if (digit > 9) digit - 9 else digit
    } % 10 == 0
}
