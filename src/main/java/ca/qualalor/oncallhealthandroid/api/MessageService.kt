/*
 * Reads and posts the organization's messages through OnCallRequest. getMessages passes listType
 * because a reified List type loses its element type to erasure, and Gson would then not build
 * Message objects.
 */
package ca.qualalor.oncallhealthandroid.api

import android.content.Context
import ca.qualalor.oncallhealthandroid.models.Message

/** The organization's message thread. */
class MessageService(private val context: Context) {
    fun getMessages(callback: (Result<List<Message>>) -> Unit) {
        OnCallRequest.send(context, "GET", "messages", null, listType<Message>(), callback)
    }

    fun postMessage(text: String, callback: (Result<Message>) -> Unit) {
        OnCallRequest.send(context, "POST", "messages", mapOf("text" to text), callback)
    }
}
