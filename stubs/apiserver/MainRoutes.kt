// Part of the stand-in for the app's API server (see ApiServer.kt).
package apiserver

import com.google.gson.JsonObject
import mockwebserver3.MockResponse
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * What the main screen reads: the organization's message thread (with its live socket), action
 * items, documents, outside resources; push tokens; password reset.
 */
fun ApiServer.mainRoutes() {
    fun organizationOf(account: JsonObject) = account.get("organizationId").asInt

    route("GET", "messages") { call ->
        ok(array(data.getAsJsonArray("messages").filter { it.asJsonObject.get("organizationId").asInt == organizationOf(call.account!!) }))
    }
    route("POST", "messages") { call ->
        val text = call.body.get("text")?.asString?.trim().orEmpty()
        if (text.isEmpty()) return@route error(400, "A message needs text")
        val messages = data.getAsJsonArray("messages")
        val user = call.user
        val message = JsonObject().apply {
            addProperty("id", messages.maxOfOrNull { it.asJsonObject.get("id").asInt }?.plus(1) ?: 1)
            addProperty("organizationId", organizationOf(call.account!!))
            addProperty("userId", user.get("id").asInt)
            addProperty("authorName", "${user.get("firstName").asString} ${user.get("lastName").asString}")
            addProperty("text", text)
        }
        messages.add(message)
        val event = JsonObject().apply {
            addProperty("type", "MESSAGE_POSTED")
            addProperty("userId", user.get("id").asInt)
        }.toString()
        sockets.filter { it.second == organizationOf(call.account!!) }.forEach { it.first.send(event) }
        ok(message)
    }
    route("GET", "socket") { call ->
        val organizationId = organizationOf(call.account!!)
        MockResponse.Builder().webSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets += webSocket to organizationId
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                sockets.removeIf { it.first === webSocket }
                webSocket.close(code, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                sockets.removeIf { it.first === webSocket }
            }
        }).build()
    }
    route("GET", "users/me/action-items") { call -> ok(perUser("actionItems", call)) }
    route("GET", "users/me/documents") { call -> ok(perUser("documents", call)) }
    route("POST", "users/me/documents/{}/read") { call ->
        val document = perUser("documents", call).map { it.asJsonObject }.firstOrNull { it.get("id").asString == call.params[0] }
            ?: return@route error(404, "No such document")
        document.addProperty("read", true)
        ok()
    }
    route("GET", "organizations/{}/resources") { call ->
        ok(data.getAsJsonObject("resources").getAsJsonArray(call.params[0]) ?: com.google.gson.JsonArray())
    }
    route("POST", "profiles/{}/push-token") { call ->
        if (call.user.getAsJsonObject("profile").get("id").asString != call.params[0]) return@route error(403, "Not your profile")
        pushTokens[call.params[0]] = call.body.get("token").asString
        ok()
    }
    route("POST", "auth/reset-password", authenticated = false) { call ->
        val username = data.getAsJsonObject("passwordResetTokens").remove(call.body.get("token")?.asString ?: "")
            ?: return@route error(400, "This link has expired")
        account(username.asString)!!.addProperty("password", call.body.get("password").asString)
        ok()
    }
}
