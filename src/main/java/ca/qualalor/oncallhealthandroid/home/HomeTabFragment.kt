/*
 * Shows the home tab's header and a button that hands navigation to the delegate. It also lists
 * the user's pending action items, fetched again each time the view is created or updateBadges is
 * called.
 */
package ca.qualalor.oncallhealthandroid.home

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.components.LoadableActivity
import org.koin.android.ext.android.inject

/** The patient's home: what they still have to do, and the way to all their appointments. */
class HomeTabFragment : Fragment(R.layout.fragment_tab) {
    private val userService: UserService by inject()
    private var delegate: HomeTabFragmentDelegate? = null

    /**
     * Taps on the button are ignored until a delegate is set.
     */
    fun setDelegate(delegate: HomeTabFragmentDelegate) {
        this.delegate = delegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.header).setText(R.string.home)
        view.findViewById<Button>(R.id.action).apply {
            visibility = View.VISIBLE
            setText(R.string.view_all_appointments)
            setOnClickListener { delegate?.onViewAllAppointments() }
        }
        updateBadges()
    }

    /** Lists the pending action items again. */
    fun updateBadges() {
        // The host's loading toast is hidden whatever the result; if the view is gone by the time
        // the answer arrives, nothing is drawn.
        userService.getPendingActionItems { result ->
            (activity as? LoadableActivity)?.loadingToast?.hide()
            val view = view ?: return@getPendingActionItems
            // A failed request shows as zero items, using the zero-quantity plural, not as an
            // error.
            val items = result.getOrDefault(emptyList())
            view.findViewById<TextView>(R.id.subtitle).text =
                resources.getQuantityString(R.plurals.action_items, items.size, items.size)
            view.findViewById<ListView>(R.id.list).adapter =
                ArrayAdapter(view.context, android.R.layout.simple_list_item_1, items.map { it.title })
        }
    }
}
