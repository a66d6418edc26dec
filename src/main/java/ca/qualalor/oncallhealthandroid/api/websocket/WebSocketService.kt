/*
 * Keeps one WebSocket to the server per process. The socket is held in the companion and guarded
 * by a lock on it, so any instance can connect or close it. connect does nothing without a session
 * token or when a socket is already open. A failed socket clears itself, so the next connect opens
 * a new one.
 */
package ca.qualalor.oncallhealthandroid.api.websocket

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.environment.WhitelabelHelper
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The server's live events over one WebSocket shared by every instance: each message posted is
 * passed on as the `didReceiveMessage` broadcast with its `type` and the poster's `userId`.
 */
class WebSocketService(private val context: Context, private val whitelabelHelper: WhitelabelHelper) {
    fun connect() {
        val token = OnCallRequest.token(context) ?: return
        synchronized(WebSocketService) {
            if (socket != null) return
            // replaceFirst turns http into ws and https into wss, since only the first four
            // letters change.
            val url = OnCallRequest.baseUrl(context).replaceFirst("http", "ws") + "socket?organization=" + whitelabelHelper.organization
            val request = Request.Builder().url(url).header("Authorization", "Bearer $token").build()
            socket = client.newWebSocket(request, object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    val event = OnCallRequest.gson.fromJson(text, JsonObject::class.java)
                    // A message without a userId is broadcast with 0.
                    val intent = Intent("didReceiveMessage")
                        .putExtra("type", event.get("type")?.asString)
                        .putExtra("userId", event.get("userId")?.asInt ?: 0)
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: okhttp3.Response?) {
                    // Only the socket that failed is cleared, so a newer socket opened after it is
                    // kept.
                    synchronized(WebSocketService) { if (socket === webSocket) socket = null }
                }
            })
        }
    }

    fun close() {
        synchronized(WebSocketService) {
            // 1000 is the WebSocket normal-closure code.
            socket?.close(1000, null)
            socket = null
        }
    }

    private companion object {
        val client = OkHttpClient()
        var socket: WebSocket? = null
    }
}
