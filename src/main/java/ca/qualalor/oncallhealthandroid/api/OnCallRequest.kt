/*
 * HTTP client for the API server. send builds a JSON request, adds the stored session token and
 * delivers a parsed Result on the main thread. The token lives in the "session" shared
 * preferences, so every service and the WebSocket read the same one, and logout clears it along
 * with the UserProvider. Replies other than 2xx become an ApiException carrying the server's
 * message.
 */
package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import ca.qualalor.oncallhealthandroid.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/** A reply of the API server other than 2xx, with the message it gave. */
class ApiException(val code: Int, message: String) : IOException(message)

/**
 * The API server's client: its address, the session token and JSON requests whose results come
 * back on the main thread.
 */
object OnCallRequest {
    /**
     * Shared with the WebSocket service, which uses it to parse events.
     */
    val gson = Gson()
    private val client = OkHttpClient()
    private val mainThread = Handler(Looper.getMainLooper())

    /** The server's address: the system property `api.baseUrl`, else the `api_base_url` setting. */
    fun baseUrl(context: Context): String =
        System.getProperty("api.baseUrl") ?: context.getString(R.string.api_base_url)

    private fun preferences(context: Context) =
        context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun token(context: Context): String? = preferences(context).getString("token", null)

    fun setToken(context: Context, token: String?) {
        preferences(context).edit().putString("token", token).apply()
    }

    fun hasToken(context: Context): Boolean = token(context) != null

    /** Ends the session on the server and here, then starts the app over at its first screen. */
    fun logout(context: Context, userProvider: UserProvider) {
        // The logout request is built while the token is still stored, because send reads the
        // token synchronously before enqueuing the call; its result is ignored.
        if (hasToken(context)) send(context, "POST", "auth/logout", null, Unit::class.java) { _: Result<Unit> -> }
        setToken(context, null)
        userProvider.loggedInUser = null
        userProvider.landingConfig = null
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            // Clearing the task closes every open screen, so none keeps showing the signed-out
            // user.
            context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }
    }

    /**
     * T::class.java drops type arguments, so list replies must go through the other overload with
     * listType.
     */
    inline fun <reified T> send(context: Context, method: String, path: String, body: Any? = null, noinline callback: (Result<T>) -> Unit) =
        send(context, method, path, body, T::class.java, callback)

    /** Sends [body] as JSON and reads the reply as [type]; [callback] runs on the main thread. */
    fun <T> send(context: Context, method: String, path: String, body: Any?, type: Type, callback: (Result<T>) -> Unit) {
        // The path is resolved relative to the base address, so the base must end with a slash to
        // keep its last segment. GET carries no body; other methods send body as JSON, or an empty
        // object when body is null.
        val request = Request.Builder().url(baseUrl(context).toHttpUrl().resolve(path)!!)
            .method(method, if (method == "GET") null else gson.toJson(body ?: JsonObject()).toRequestBody(JSON))
        token(context)?.let { request.header("Authorization", "Bearer $it") }
        client.newCall(request.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainThread.post { callback(Result.failure(e)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = runCatching {
                    // use closes the response once its body is read, on success and on error
                    // alike.
                    val text = response.use { it.body.string() }
                    if (!response.isSuccessful) {
                        // An error body that is not JSON, or has no message field, falls back to
                        // the HTTP reason phrase.
                        val message = runCatching { gson.fromJson(text, JsonObject::class.java).get("message").asString }
                        throw ApiException(response.code, message.getOrNull() ?: response.message)
                    }
                    @Suppress("UNCHECKED_CAST")
                    if (type == Unit::class.java) Unit as T else gson.fromJson<T>(text, type)
                }
                mainThread.post { callback(result) }
            }
        })
    }

    private val JSON = "application/json".toMediaType()
}

/** The type of a JSON list of [T], for [OnCallRequest.send]. */
inline fun <reified T> listType(): Type = TypeToken.getParameterized(List::class.java, T::class.java).type
