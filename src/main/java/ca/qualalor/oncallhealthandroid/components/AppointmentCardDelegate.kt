/*
 * Callbacks a card sends its taps to, each carrying the card's appointment.
 * AppointmentsPagerFragment implements them by opening a server page, calling the server, or
 * switching to messages.
 */
package ca.qualalor.oncallhealthandroid.components

import ca.qualalor.oncallhealthandroid.models.Appointment

/** What an [AppointmentCard] hands each tap to. */
interface AppointmentCardDelegate {
    fun didTapEditButton(appointment: Appointment)
    fun didTapCancelButton(appointment: Appointment)
    fun didTapAddAttachmentButton(appointment: Appointment)
    fun didTapAssignForm(appointment: Appointment)
    fun didTapViewAttachmentsButton(appointment: Appointment)
    fun didTapInvoiceButton(appointment: Appointment)
    /**
     * A tap on the card body rather than on one of its buttons.
     */
    fun didTapCard(appointment: Appointment)
    fun didTapSeeAllParticipants(appointment: Appointment)
    fun didTapChargeFailedButton(appointment: Appointment)
    fun didTapCompleteButton(appointment: Appointment)
    fun didTapJoinButton(appointment: Appointment)
}
