/*
 * Keeps the id of the newest message each user has seen on this device, in the private "messages"
 * preferences under last_seen_ plus the user id. Creating an instance fetches the thread once and
 * compares its last message with that stored id. MessagesTabFragment writes the id through
 * setLastSeen and listens for the broadcast sent here.
 */
package ca.qualalor.oncallhealthandroid.messaging

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ca.qualalor.oncallhealthandroid.api.MessageService
import com.qualalor.oncallformkit.models.User

/**
 * Remembers, per user and device, the newest message seen in the Messages screen. When created it
 * tells (the `didReceiveMessage` broadcast) of a newer message from someone else.
 */
class MessageSharedPreferences(context: Context, messageService: MessageService, user: User) {
    init {
        messageService.getMessages { result ->
            val newest = result.getOrNull()?.lastOrNull() ?: return@getMessages
            // Ids compare as plain numbers, and nothing stored reads as 0. With a stored 9, a last
            // message with id 12 from another user sends the broadcast. The user's own post never
            // does, and an empty or failed fetch returns before this check.
            if (newest.id > lastSeen(context, user) && newest.userId != user.id) {
                val intent = Intent("didReceiveMessage").putExtra("type", "MESSAGE_POSTED").putExtra("userId", newest.userId)
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }

    companion object {
        private fun preferences(context: Context) = context.getSharedPreferences("messages", Context.MODE_PRIVATE)

        /**
         * Returns 0 when no message was ever marked seen for this user on this device.
         */
        fun lastSeen(context: Context, user: User) = preferences(context).getInt("last_seen_${user.id}", 0)

        fun setLastSeen(context: Context, user: User, messageId: Int) {
            preferences(context).edit().putInt("last_seen_${user.id}", messageId).apply()
        }
    }
}
