// Part of the stand-in for the app's API server (see ApiServer.kt).
package apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Each user's appointment-reminder preferences (`notificationPreferences`, by user id), replaced whole on save. */
fun ApiServer.reminderRoutes() {
    val stored = data.getAsJsonObject("notificationPreferences")
    fun preferences(call: ApiServer.Call): JsonObject = stored.getAsJsonObject(call.user.get("id").asString)
        ?: JsonObject().apply {
            add("phoneNumbers", JsonArray())
            addProperty("useSms", false)
            addProperty("useVoice", false)
        }

    route("GET", "users/me/notification-preferences") { call ->
        ok(JsonObject().apply {
            add("user", call.user)
            add("notificationPreferences", preferences(call))
        })
    }
    route("PUT", "users/me/notification-preferences") { call ->
        val numbers = call.body.getAsJsonArray("phoneNumbers") ?: JsonArray()
        if (numbers.size() > 10) return@route error(400, "At most 10 phone numbers")
        val saved = JsonObject().apply {
            add("phoneNumbers", numbers)
            addProperty("useSms", call.body.get("useSms")?.asBoolean ?: false)
            addProperty("useVoice", call.body.get("useVoice")?.asBoolean ?: false)
        }
        stored.add(call.user.get("id").asString, saved)
        // Saving confirms the preferences: the next sign-in skips them in onboarding.
        call.account!!.getAsJsonObject("landingConfig")?.addProperty("hasConfirmedNotificationPreferences", true)
        ok(saved)
    }
}
