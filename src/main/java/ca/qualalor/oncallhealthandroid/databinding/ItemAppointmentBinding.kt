/*
 * Holds the views of one appointment card so a list row finds them once when it is bound, not on
 * every update. The root must itself be the AppointmentCard. Every property below is looked up
 * under that root while the binding is constructed, in declaration order, so all lookups happen at
 * bind time. Unlike a binding with inflate, this one only wraps a view that was already inflated.
 */
package ca.qualalor.oncallhealthandroid.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.components.AppointmentCard
import com.google.android.material.card.MaterialCardView

/** View binding of `item_appointment.xml`, in the shape of a generated one. */
class ItemAppointmentBinding private constructor(val root: AppointmentCard) {
    /**
     * Each property's declared type is the type its lookup is given, and each result is stored
     * under a non-null type, so every id here must be present in the card's layout.
     */
    val actionButton: View = root.findViewById(R.id.action_button)
    val actionExclamation: View = root.findViewById(R.id.action_exclamation)
    val actionText: TextView = root.findViewById(R.id.action_text)
    val actionsContainer: ConstraintLayout = root.findViewById(R.id.actions_container)
    val addAttachment: View = root.findViewById(R.id.add_attachment)
    val appointmentDate: TextView = root.findViewById(R.id.appointment_date)
    val appointmentDateTimeDotSeperator: View = root.findViewById(R.id.appointment_date_time_dot_seperator)
    val appointmentDuration: TextView = root.findViewById(R.id.appointment_duration)
    val appointmentDurationDotSeperator: View = root.findViewById(R.id.appointment_duration_dot_seperator)
    val appointmentName: TextView = root.findViewById(R.id.appointment_name)
    val appointmentTime: TextView = root.findViewById(R.id.appointment_time)
    val appointmentTypeIcon: ImageView = root.findViewById(R.id.appointment_type_icon)
    val appointmentTypeText: TextView = root.findViewById(R.id.appointment_type_text)
    val attachmentBadgeNumber: TextView = root.findViewById(R.id.attachment_badge_number)
    val cancelAppointment: View = root.findViewById(R.id.cancel_appointment)
    val cardView: MaterialCardView = root.findViewById(R.id.card_view)
    val divisionName: TextView = root.findViewById(R.id.division_name)
    val editAppointment: View = root.findViewById(R.id.edit_appointment)
    val loading: View = root.findViewById(R.id.loading)
    val participantGroup: View = root.findViewById(R.id.participant_group)
    val participantNames: TextView = root.findViewById(R.id.participant_names)
    val paymentInfoIcon: ImageView = root.findViewById(R.id.payment_info_icon)
    val paymentInfoText: TextView = root.findViewById(R.id.payment_info_text)
    val paymentStatusContainer: View = root.findViewById(R.id.payment_status_container)
    val receipt: View = root.findViewById(R.id.receipt)
    val recurringLabel: View = root.findViewById(R.id.recurring_label)
    val status: TextView = root.findViewById(R.id.status)
    val viewAllParticipants: View = root.findViewById(R.id.view_all_participants)
    val viewAttachments: View = root.findViewById(R.id.view_attachments)

    companion object {
        @JvmStatic
        fun bind(root: View) = ItemAppointmentBinding(root as AppointmentCard)
    }
}
