/*
 * Lets the Appointments tab switch its host to the messages screen.
 */
package ca.qualalor.oncallhealthandroid.appointments.pager

/** What the Appointments tab asks of the screen that hosts it. */
interface AppointmentsPagerFragmentDelegate {
    fun goToMessages()
}
