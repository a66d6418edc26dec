/*
 * Lists the clinic's contacts by full name and opens a tapped contact in
 * RosterPagerFragmentWrapper, passing that contact and the user from this fragment's arguments.
 * The contacts arrive asynchronously from UserService, so the empty ListView is returned at once
 * and filled when the result comes.
 */
package ca.qualalor.oncallhealthandroid.roster

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.components.LoadableActivity
import ca.qualalor.oncallhealthandroid.helpers.displaySnackbar
import com.qualalor.oncallformkit.models.User
import org.koin.android.ext.android.inject

/** The clinic's roster; a contact opens in [RosterPagerFragmentWrapper]. Its arguments hold the user under "User". */
class RosterTabFragment : Fragment() {
    private val userService: UserService by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        // May be null; it is passed on unchanged in the intent.
        val user = requireArguments().getParcelable<User>(User::class.java.simpleName)
        userService.getContacts { result ->
            if (view == null) return@getContacts
            result.onSuccess { contacts ->
                list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1, contacts.map { it.fullName })
                // The handler captures this contacts list, so each click position indexes the same
                // list the adapter was built from.
                list.setOnItemClickListener { _, _, position, _ ->
                    startActivity(Intent(requireContext(), RosterPagerFragmentWrapper::class.java)
                        .putExtra("Contact", contacts[position])
                        .putExtra(User::class.java.simpleName, user))
                }
            }.onFailure { activity?.displaySnackbar(it.message ?: getString(R.string.unexpected_error)) }
            (activity as? LoadableActivity)?.loadingToast?.hide()
        }
        return list
    }
}
