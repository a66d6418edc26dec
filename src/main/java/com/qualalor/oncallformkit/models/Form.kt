package com.qualalor.oncallformkit.models

/** A form of an appointment, filled in about the patient [patientId]. */
data class Form(
    val id: Int = 0,
    val name: String? = null,
    val appointmentId: Int? = null,
    val patientId: Int? = null,
    val isRequired: Boolean = false,
    val isComplete: Boolean = false
)

/** Onboarding asks the signed-in user only for the forms about themselves still to be filled in. */
fun canSeeFormInOnboarding(user: User?, form: Form): Boolean =
    user != null && form.patientId == user.id && !form.isComplete
