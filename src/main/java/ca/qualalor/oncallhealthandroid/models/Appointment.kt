/*
 * Models appointments as the API server sends them, with participants and division. The type and
 * status enums turn into localized strings through a when over every constant. Extension functions
 * answer what screens ask: whether a user owns or may join an appointment, whether any
 * participant's payment failed, and whether a participant's invoice can be shown. Every field has
 * a default, so each data class can be built without arguments.
 */
package ca.qualalor.oncallhealthandroid.models

import android.content.Context
import ca.qualalor.oncallhealthandroid.R
import com.qualalor.oncallformkit.models.User
import java.util.Date

enum class AppointmentType {
    INPERSON,
    MESSAGE,
    PHONE,
    VIDEO;

    companion object {
        /**
         * The when lists every constant and has no else, so a new type does not compile until it
         * gets a string resource.
         */
        fun displayString(value: AppointmentType, context: Context): String = context.getString(
            when (value) {
                INPERSON -> R.string.appointment_type_inperson
                MESSAGE -> R.string.appointment_type_message
                PHONE -> R.string.appointment_type_phone
                VIDEO -> R.string.appointment_type_video
            }
        )
    }
}

enum class AppointmentStatus {
    INCOMPLETE,
    COMPLETED,
    CHARGE_FAILED;

    /**
     * The same exhaustive mapping as displayString, but as a member of the status itself.
     */
    fun localized(context: Context): String = context.getString(
        when (this) {
            INCOMPLETE -> R.string.status_incomplete
            COMPLETED -> R.string.status_completed
            CHARGE_FAILED -> R.string.status_charge_failed
        }
    )
}

/** Someone booked into an appointment. */
data class Participant(
    val id: Int = 0,
    val name: String? = null,
    val email: String? = null,
    /** Set while the participant still has to give a payment method. */
    val requiresPaymentInfo: Boolean = false,
    val paymentFailed: Boolean = false,
    /** The participant's invoice, once one was issued. */
    val invoiceId: Int? = null
)

data class Division(val id: Int = 0, val name: String = "")

/** An appointment as the API server sends it; the provider who holds it is its owner. */
data class Appointment(
    val id: Int = 0,
    val title: String = "",
    val appointmentType: AppointmentType = AppointmentType.INPERSON,
    val ownerId: Int = 0,
    val providerName: String? = null,
    val participants: List<Participant> = emptyList(),
    /** The start; message appointments have none. */
    val datetime: Date? = null,
    /** In minutes. */
    val duration: Int = 0,
    val status: AppointmentStatus? = null,
    val division: Division = Division(),
    val recurrenceId: Int? = null,
    val isPatientCancellationEnabled: Boolean = false,
    val attachmentCount: Int = 0,
    val formAssignmentCount: Int = 0,
    val fee: Float = 0f,
    val subscriptionFee: Float? = null,
    val completed: Boolean = false,
    /** The reason given, once cancelled. */
    val cancellation: String? = null
) {
    /**
     * A null status counts as not incomplete, the same as COMPLETED or CHARGE_FAILED.
     */
    val isIncomplete: Boolean get() = status == AppointmentStatus.INCOMPLETE
}

/**
 * Any non-null invoice id, 0 included, shows the invoice.
 */
val Participant.showInvoice: Boolean get() = invoiceId != null

/**
 * Ownership compares ids alone. A null user is never the owner.
 */
fun Appointment.isOwnedBy(user: User?): Boolean = user != null && ownerId == user.id

/**
 * False when there are no participants.
 */
fun Appointment.didPaymentFailForAnyParticipant(): Boolean = participants.any { it.paymentFailed }

/** The owner and the participants may join. */
fun User.allowedToJoinAppointment(appointment: Appointment): Boolean =
    appointment.isOwnedBy(this) || (email != null && appointment.participants.any { it.email == email })
