// Part of the stand-in for the app's API server (see ApiServer.kt).
package apiserver

import com.google.gson.JsonObject
import mockwebserver3.MockResponse
import java.time.Instant
import java.time.temporal.ChronoUnit

private const val PAGE_SIZE = 5

/** The web app's pages for each appointment. */
private val pages = setOf("details", "edit", "invoice", "payment", "attachments", "upload", "forms", "session")

/**
 * Appointments (those a user holds or takes part in, a page at a time; cancel and complete), the
 * web app's pages for them, and the roster of each organization's clinic.
 */
fun ApiServer.appointmentRoutes() {
    val appointments = data.getAsJsonArray("appointments")
    // The data gives start times as minutes from now, so the join window is always current.
    val now = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    for (appointment in appointments.map { it.asJsonObject }) {
        appointment.remove("startOffsetMinutes")?.let {
            appointment.addProperty("datetime", now.plus(it.asLong, ChronoUnit.MINUTES).toString())
        }
    }

    fun JsonObject.isOwner(user: JsonObject) = get("ownerId").asInt == user.get("id").asInt
    fun visible(user: JsonObject) = appointments.map { it.asJsonObject }.filter { appointment ->
        appointment.isOwner(user) || appointment.getAsJsonArray("participants").any { it.asJsonObject.get("email") == user.get("email") }
    }
    fun find(call: ApiServer.Call) = visible(call.user).firstOrNull { it.get("id").asString == call.params[0] }

    route("GET", "appointments") { call ->
        val page = call.query("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val mine = visible(call.user)
        ok(JsonObject().apply {
            add("appointments", array(mine.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)))
            if (mine.size > page * PAGE_SIZE) addProperty("nextPage", page + 1)
        })
    }
    route("DELETE", "appointments/{}") { call ->
        val appointment = find(call) ?: return@route error(404, "No such appointment")
        when {
            appointment.get("status").asString != "INCOMPLETE" -> error(409, "This appointment can no longer be cancelled")
            !appointment.isOwner(call.user) && appointment.get("isPatientCancellationEnabled")?.asBoolean != true ->
                error(403, "Your clinic does not allow you to cancel this appointment")
            else -> ok().also { appointments.remove(appointment) }
        }
    }
    route("POST", "appointments/{}/complete") { call ->
        val appointment = find(call) ?: return@route error(404, "No such appointment")
        if (!appointment.isOwner(call.user) || appointment.get("status").asString != "INCOMPLETE") {
            error(403, "Only the provider can complete an upcoming appointment")
        } else {
            appointment.addProperty("status", "COMPLETED")
            appointment.addProperty("completed", true)
            ok()
        }
    }
    // The web app's pages, opened in the app's web view.
    route("GET", "appointments/{}/{}", authenticated = false) { call ->
        val appointment = appointments.map { it.asJsonObject }.firstOrNull { it.get("id").asString == call.params[0] }
        if (appointment == null || call.params[1] !in pages) return@route error(404, "No such page")
        MockResponse.Builder().code(200).setHeader("Content-Type", "text/html")
            .body("<html><body><h1>${appointment.get("title").asString}</h1><p>${call.params[1]}</p></body></html>").build()
    }
    route("GET", "contacts") { call ->
        if (call.user.get("isPatient").asBoolean) return@route error(403, "Only providers see the roster")
        ok(data.getAsJsonObject("contacts").get(call.account!!.get("organizationId").asString) ?: array(emptyList()))
    }
}
