/*
 * Thin wrapper over OnCallRequest for the appointment endpoints; every call answers through its
 * callback on the main thread.
 */
package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import ca.qualalor.oncallhealthandroid.models.Appointment

class AppointmentService(private val context: Context) {
    /** One page of appointments; [nextPage] is null on the last. */
    data class Page(val appointments: List<Appointment> = emptyList(), val nextPage: Int? = null)

    /** The signed-in user's appointments, those they hold and those they take part in. */
    fun getAppointments(page: Int, callback: (Result<Page>) -> Unit) =
        OnCallRequest.send(context, "GET", "appointments?page=$page", callback = callback)

    /**
     * Cancels appointment [id] on the server; the reply body is not parsed.
     */
    fun cancelAppointment(id: Int, callback: (Result<Unit>) -> Unit) =
        OnCallRequest.send(context, "DELETE", "appointments/$id", callback = callback)

    fun completeAppointment(id: Int, callback: (Result<Unit>) -> Unit) =
        OnCallRequest.send(context, "POST", "appointments/$id/complete", callback = callback)

    /** The address of one of the server's web pages for [appointment], e.g. "invoice". */
    fun pageUrl(appointment: Appointment, page: String): String =
        OnCallRequest.baseUrl(context) + "appointments/${appointment.id}/$page"
}
