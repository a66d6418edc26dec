package apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * API server stand-in: the signed-in user's client record, and the data restriction requests
 * stored for each record, keyed by its id.
 */
fun ApiServer.restrictionRoutes() {
    fun ownRecord(call: ApiServer.Call, id: String? = null) = data.getAsJsonArray("clientRecords").map { it.asJsonObject }
        .firstOrNull { it.get("userId") == call.user.get("id") && (id == null || it.get("id").asString == id) }
    route("GET", "users/me/client-record") { call ->
        ownRecord(call)?.let { ok(it) } ?: error(404, "No client record")
    }
    route("POST", "client-records/{}/data-restrictions") { call ->
        val description = call.body.get("description")?.asString ?: ""
        when {
            ownRecord(call, call.params[0]) == null -> error(404, "No client record")
            description.isBlank() -> error(400, "The request is empty")
            else -> {
                val requests = data.getAsJsonObject("dataRestrictionRequests")
                if (!requests.has(call.params[0])) requests.add(call.params[0], JsonArray())
                requests.getAsJsonArray(call.params[0]).add(JsonObject().apply { addProperty("description", description) })
                ok()
            }
        }
    }
}
