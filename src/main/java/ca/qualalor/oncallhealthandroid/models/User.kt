package ca.qualalor.oncallhealthandroid.models

import com.google.gson.annotations.SerializedName

/** The signed-in user's own profile, as the API server sends it. */
data class User(
    val firstName: String? = null,
    val lastName: String? = null,
    val primaryPhoneNumber: String? = null,
    @SerializedName("email") val primaryEmail: String? = null
) {
    /** The account was opened with a phone number, which stays its first reminder number. */
    fun isPhoneFirstUser(): Boolean = !primaryPhoneNumber.isNullOrEmpty()
}
