/*
 * Holds a Parcelable roster person and a joined display name.
 */
package ca.qualalor.oncallhealthandroid.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A person on the clinic's roster. */
@Parcelize
data class Contact(
    val id: Int = 0,
    val firstName: String = "",
    val lastName: String = "",
    val email: String? = null,
    val phoneNumber: String? = null
) : Parcelable {
    /**
     * This name is not trimmed, so an empty last name leaves a trailing space.
     */
    val fullName: String get() = "$firstName $lastName"
}
