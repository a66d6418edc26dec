/*
 * Shows the message thread, posts what the user types and keeps the list current. Between onResume
 * and onPause it listens for the local "didReceiveMessage" broadcast and reloads on each one. It
 * also reloads after every accepted post. load fills the list from MessageService. When the list
 * is on screen, it also stores the last message id through MessageSharedPreferences and tells the
 * activity delegate nothing is unread.
 */
package ca.qualalor.oncallhealthandroid.messaging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.MessageService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.components.LoadableActivity
import ca.qualalor.oncallhealthandroid.helpers.showIf
import com.qualalor.oncallformkit.models.User
import org.koin.android.ext.android.inject

/**
 * The organization's message thread: reloaded whenever a message is posted while it shows, and
 * seen as read while it shows. Patients reach it on top of another tab and have a back button.
 */
class MessagesTabFragment : Fragment(R.layout.fragment_messages) {
    private val messageService: MessageService by inject()
    private val userProvider: UserProvider by inject()
    private var activityDelegate: ActivityMessageDelegate? = null
    /**
     * Read on every access, so a user in the arguments, as MessageSplitView sets it, wins over the
     * signed-in one. A null user hides the back button and stores no seen marker.
     */
    private val user: User?
        get() = arguments?.let { BundleCompat.getParcelable(it, User::class.java.simpleName, User::class.java) }
            ?: userProvider.loggedInUser

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = load()
    }

    fun setActivityDelegate(delegate: ActivityMessageDelegate) {
        activityDelegate = delegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.back).apply {
            // The back button appears only for patients, who reach the thread over another tab.
            // Before a delegate is set, a click does nothing.
            showIf(user?.isPatient == true)
            setOnClickListener { activityDelegate?.goBackFromMessages() }
        }
        val field = view.findViewById<EditText>(R.id.message_field)
        view.findViewById<View>(R.id.send).setOnClickListener {
            val text = field.text.toString().trim()
            // Whitespace-only input sends nothing. The field is cleared only after the post
            // succeeds, so a failed message stays for another try.
            if (text.isEmpty()) return@setOnClickListener
            messageService.postMessage(text) { result -> result.onSuccess { field.text.clear(); load() } }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so broadcasts reload the thread only while the
        // fragment is resumed. Each return to the screen loads it once more.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(messageReceiver, IntentFilter("didReceiveMessage"))
        load()
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(messageReceiver)
    }

    /** Reloads the thread; it is marked seen only while it shows. */
    fun load() {
        messageService.getMessages { result ->
            (activity as? LoadableActivity)?.loadingToast?.hide()
            val messages = result.getOrNull() ?: return@getMessages
            // The reply can come after the view is destroyed; then nothing is drawn or marked.
            val list = view?.findViewById<ListView>(R.id.list) ?: return@getMessages
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1,
                messages.map { getString(R.string.message_line, it.authorName, it.text) })
            // A list that is not on screen, such as a hidden split pane, is filled but not marked
            // seen. The unread state then lasts until the user can see the thread.
            if (!list.isShown) return@getMessages
            // An empty thread stores no id, but the delegate still hears that nothing is unread.
            user?.let { user -> messages.lastOrNull()?.let { MessageSharedPreferences.setLastSeen(list.context, user, it.id) } }
            activityDelegate?.setHasNoUnreadMessages()
        }
    }
}
