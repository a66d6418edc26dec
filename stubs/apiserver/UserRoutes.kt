// Part of the stand-in for the app's API server (see ApiServer.kt).
package apiserver

import com.google.gson.JsonObject

/** The signed-in user and what the app shows on landing. */
fun ApiServer.userRoutes() {
    route("GET", "users/me") { call ->
        ok(JsonObject().apply {
            add("user", call.user)
            add("landingConfig", call.account!!.get("landingConfig"))
        })
    }
}
