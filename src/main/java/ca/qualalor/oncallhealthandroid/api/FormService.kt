/*
 * Fetches forms from users/me/forms, filtering by appointment through a query parameter:
 * appointmentId 7 requests "users/me/forms?appointmentId=7", and null requests the bare path.
 */
package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import com.qualalor.oncallformkit.models.Form

class FormService(private val context: Context) {
    data class FormsResponse(val results: List<Form> = emptyList())

    /** The forms of one appointment, or of all the user's appointments when [appointmentId] is null. */
    fun getAppointmentForms(appointmentId: Int?, callback: (Result<FormsResponse>) -> Unit) {
        OnCallRequest.send(context, "GET", "users/me/forms" + (appointmentId?.let { "?appointmentId=$it" } ?: ""), null, callback)
    }
}
