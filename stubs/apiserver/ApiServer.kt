// Stand-in for the app's API server, which can't be had here (see the class comment).
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.HttpUrl
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the app's API server, which can't be had here: a small working server on
 * loopback. Its data lives in memory, seeded from `stubs/api-data.json`; each route applies the
 * server's rules to that data. Routes are added by the `*Routes.kt` files beside this one.
 */
class ApiServer(dataFile: File = File("stubs/api-data.json")) : Dispatcher() {
    val gson = Gson()
    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val server = MockWebServer()
    private val routes = mutableListOf<Route>()

    /** Session token -> account. */
    val sessions = ConcurrentHashMap<String, JsonObject>()

    /** Pending two-factor sign-ins: two-factor token -> (account, code). */
    val pendingTwoFactor = ConcurrentHashMap<String, Pair<JsonObject, String>>()

    /** The last two-factor code "texted" to each username: the stand-in for the SMS channel. */
    val textedCodes = ConcurrentHashMap<String, String>()

    class Call(val request: RecordedRequest, val token: String?, val account: JsonObject?, val params: List<String>) {
        val body: JsonObject by lazy {
            request.body?.utf8()?.takeIf { it.isNotBlank() }?.let { JsonParser.parseString(it).asJsonObject } ?: JsonObject()
        }
        val user: JsonObject get() = account!!.getAsJsonObject("user")
        fun query(name: String): String? = request.url.queryParameter(name)
    }

    private class Route(val method: String, val path: Regex, val authenticated: Boolean, val handle: (Call) -> MockResponse)

    /** Open WebSockets with the organization each belongs to. */
    val sockets = java.util.concurrent.CopyOnWriteArrayList<Pair<okhttp3.WebSocket, Int>>()

    /** Push token of each profile id. */
    val pushTokens = ConcurrentHashMap<String, String>()

    init {
        authRoutes()
        userRoutes()
        mainRoutes()
        onboardingRoutes()
        restrictionRoutes()
        appointmentRoutes()
        reminderRoutes()
    }

    /** Adds a route; `{}` in [path] matches one path segment, handed to the handler in order. */
    fun route(method: String, path: String, authenticated: Boolean = true, handle: (Call) -> MockResponse) {
        routes += Route(method, Regex(path.replace("{}", "([^/]+)")), authenticated, handle)
    }

    fun start(): HttpUrl {
        server.dispatcher = this
        server.start()
        return server.url("/")
    }

    override fun close() = server.close()

    fun accounts(): List<JsonObject> = data.getAsJsonArray("accounts").map { it.asJsonObject }

    fun account(username: String): JsonObject? = accounts().firstOrNull { it.get("username").asString == username }

    /** The signed-in user's list under [key], a data object keyed by user id. */
    fun perUser(key: String, call: Call): JsonArray = data.getAsJsonObject(key).getAsJsonArray(call.user.get("id").asString) ?: JsonArray()

    fun newSession(account: JsonObject): String = UUID.randomUUID().toString().also { sessions[it] = account }

    fun ok(body: Any = JsonObject()): MockResponse = MockResponse.Builder().code(200)
        .setHeader("Content-Type", "application/json")
        .body(if (body is JsonElement) body.toString() else gson.toJson(body)).build()

    fun error(code: Int, message: String): MockResponse =
        MockResponse.Builder().code(code).body(JsonObject().apply { addProperty("message", message) }.toString()).build()

    fun array(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.url.encodedPath.trim('/')
        val token = request.headers["Authorization"]?.removePrefix("Bearer ")
        val account = token?.let { sessions[it] }
        for (route in routes) {
            if (route.method != request.method) continue
            val match = route.path.matchEntire(path) ?: continue
            if (route.authenticated && account == null) return error(401, "Not signed in")
            return route.handle(Call(request, token, account, match.groupValues.drop(1)))
        }
        return error(404, "No route for ${request.method} /$path")
    }
}
