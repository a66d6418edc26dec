/*
 * Builds the More tab as a plain list from one list of string-resource and action pairs. The
 * labels and the click handling come from the same entries, so they stay aligned. Patients get an
 * extra Messages row that asks the delegate to switch there. The other rows open profile
 * activities or sign out. The subtitle shows how many action items are pending, refreshed by
 * updateBadges.
 */
package ca.qualalor.oncallhealthandroid.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.OnCallRequest
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.profile.mydata.restrictions.request.RequestDataRestrictionActivity
import ca.qualalor.oncallhealthandroid.profile.notification.reminders.AppointmentReminderActivity
import ca.qualalor.oncallhealthandroid.profile.payment.PaymentActivity
import com.qualalor.oncallformkit.models.User
import org.koin.android.ext.android.inject

/** The profile's screens, Messages for patients (who have no Messages tab), and sign-out. */
class MoreTabFragment : Fragment(R.layout.fragment_tab) {
    private val userService: UserService by inject()
    private val userProvider: UserProvider by inject()
    private var delegate: MoreTabFragmentDelegate? = null

    fun setDelegate(delegate: MoreTabFragmentDelegate) {
        this.delegate = delegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.header).setText(R.string.more)
        val user = userProvider.loggedInUser
        // For non-patients or a null user, takeIf yields null and listOfNotNull drops the Messages
        // pair. The other rows then move up by one position.
        val entries = listOfNotNull(
            (R.string.messages to { delegate?.goToMessages() }).takeIf { user?.isPatient == true },
            R.string.appointment_reminders to { open(Intent(context, AppointmentReminderActivity::class.java)) },
            R.string.payment_method to {
                // Passes the signed-in user, which may be null, under the User class's simple
                // name, together with allowedToSkip set to true.
                open(Intent(context, PaymentActivity::class.java).putExtra(User::class.java.simpleName, user).putExtra("allowedToSkip", true))
            },
            R.string.request_data_restriction_title to { open(Intent(context, RequestDataRestrictionActivity::class.java)) },
            R.string.sign_out to { OnCallRequest.logout(requireActivity(), userProvider) }
        )
        view.findViewById<ListView>(R.id.list).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, entries.map { getString(it.first) })
            // Positions index the same entries list the labels came from, so row n runs the nth
            // action.
            setOnItemClickListener { _, _, position, _ -> entries[position].second() }
        }
        updateBadges()
    }

    private fun open(intent: Intent) = startActivity(intent)

    /** Tells how many action items wait. */
    fun updateBadges() {
        userService.getPendingActionItems { result ->
            val items = result.getOrNull() ?: return@getPendingActionItems
            // Nothing changes when the request fails or the view is gone. The plural form follows
            // the count: 1 picks the singular text, 3 the plural.
            view?.findViewById<TextView>(R.id.subtitle)?.text =
                resources.getQuantityString(R.plurals.action_items, items.size, items.size)
        }
    }
}
