/*
 * Validates and compares phone numbers with libphonenumber, reading numbers that lack a country
 * code in the default region.
 */
package ca.qualalor.oncallhealthandroid.helpers

import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil

private val phoneNumberUtil = PhoneNumberUtil.getInstance()

/** Numbers written without a country code are read as North American, as the clinics' own are. */
private const val DEFAULT_REGION = "CA"

/**
 * Null when the text cannot be parsed, so callers compare the raw text instead.
 */
private fun String.toE164(): String? = try {
    phoneNumberUtil.format(phoneNumberUtil.parse(this, DEFAULT_REGION), PhoneNumberUtil.PhoneNumberFormat.E164)
} catch (e: NumberParseException) {
    null
}

fun String.isValidPhoneNumber(): Boolean = try {
    phoneNumberUtil.isValidNumber(phoneNumberUtil.parse(this, DEFAULT_REGION))
} catch (e: NumberParseException) {
    false
}

/** Whether [phoneNumber] is in the list at another index than [index], however either is written. */
fun List<String>.hasPhoneNumberOutsideOfIndex(phoneNumber: String, index: Int): Boolean {
    // Both sides go through E.164, so 613-555-0100 and +1 613 555 0100 match; unparseable text is
    // compared exactly as typed.
    val number = phoneNumber.toE164() ?: phoneNumber
    return withIndex().any { (i, other) -> i != index && (other.toE164() ?: other) == number }
}
