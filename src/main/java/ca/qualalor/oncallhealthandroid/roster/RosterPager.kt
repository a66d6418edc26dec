/*
 * Shows one roster contact as plain text lines built in code, with no layout resource. newInstance
 * stores the contact under the "Contact" key and onCreateView reads it back, so the fragment has
 * to be created through newInstance or given that argument.
 */
package ca.qualalor.oncallhealthandroid.roster

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import ca.qualalor.oncallhealthandroid.models.Contact
import com.qualalor.oncallformkit.models.User

/** A roster contact's details: name, email and phone number. */
class RosterPager : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if the arguments or the contact are missing.
        val contact = requireArguments().getParcelable<Contact>("Contact")!!
        val details = LinearLayout(inflater.context)
        details.orientation = LinearLayout.VERTICAL
        // These values are raw pixels, not dp.
        details.setPadding(48, 48, 48, 48)
        // Null fields are skipped, so a contact without a phone number shows two lines rather than
        // an empty third.
        listOfNotNull(contact.fullName, contact.email, contact.phoneNumber).forEach {
            details.addView(TextView(inflater.context).apply { text = it })
        }
        return details
    }

    companion object {
        /** The details read the same for every [user] and screen size. */
        @Suppress("UNUSED_PARAMETER")
        fun newInstance(contact: Contact, user: User, isTablet: Boolean) = RosterPager().apply {
            arguments = bundleOf("Contact" to contact)
        }
    }
}
