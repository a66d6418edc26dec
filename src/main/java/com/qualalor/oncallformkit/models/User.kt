/*
 * Parcelable user models, so a User can travel in intents and fragment arguments, as the roster
 * screens pass it. Every field has a default, so User() builds an empty user with id 0.
 */
package com.qualalor.oncallformkit.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Profile.userType defaults to PATIENT when it is not given.
 */
enum class UserType {
    PATIENT,
    PROVIDER
}

/** The signed-in user, as the API server sends it. */
@Parcelize
data class User(
    val id: Int = 0,
    val email: String? = null,
    val isPatient: Boolean = false,
    val isNativeFormsEnabled: Boolean = false,
    /** Null when the server has not said. */
    val hasPaymentInfo: Boolean? = null,
    val permissions: Permissions? = null,
    val profile: Profile? = null,
    val clinic: Clinic? = null,
    /** Names of the divisions the user belongs to. */
    val memberships: List<String> = emptyList()
) : Parcelable {

    /** [requiresPaymentInfo] is set while the user still has to give a payment method. */
    @Parcelize
    data class Permissions(val requiresPaymentInfo: Boolean? = null) : Parcelable

    @Parcelize
    data class Profile(val id: Int = 0, val userType: UserType = UserType.PATIENT) : Parcelable

    /**
     * Nullable, so a missing value can be told apart from false.
     */
    @Parcelize
    data class Clinic(val showRoster: Boolean? = null) : Parcelable
}
