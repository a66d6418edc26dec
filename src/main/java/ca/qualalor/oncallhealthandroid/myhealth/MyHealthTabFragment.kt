/*
 * Fills the My Health tab from two independent requests started together. The forms count goes in
 * the subtitle, and the documents fill the list, with unread titles wrapped in the unread_document
 * string. updateFormsBadge runs both. It is called when the view is created and again after a
 * document is marked read, so the list and the delegate's unread flag follow the server.
 */
package ca.qualalor.oncallhealthandroid.myhealth

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.api.FormService
import ca.qualalor.oncallhealthandroid.api.UserProvider
import ca.qualalor.oncallhealthandroid.api.UserService
import ca.qualalor.oncallhealthandroid.components.WebViewActivity
import com.qualalor.oncallformkit.models.canSeeFormInOnboarding
import org.koin.android.ext.android.inject

/**
 * The patient's health documents, unread ones marked; opening one marks it read. The forms
 * waiting to be filled in are counted above them.
 */
class MyHealthTabFragment : Fragment(R.layout.fragment_tab) {
    private val userService: UserService by inject()
    private val formService: FormService by inject()
    private val userProvider: UserProvider by inject()
    private var delegate: MyHealthTabFragmentDelegate? = null

    fun setDelegate(delegate: MyHealthTabFragmentDelegate) {
        this.delegate = delegate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.header).setText(R.string.my_health)
        updateFormsBadge()
    }

    /** Loads the forms count and the documents again, and tells the delegate whether any is unread. */
    fun updateFormsBadge() {
        // Null goes to getAppointmentForms. Only forms that canSeeFormInOnboarding accepts for the
        // signed-in user are counted. A failed request leaves the subtitle as it was.
        formService.getAppointmentForms(null) { result ->
            val forms = result.getOrNull()?.results?.filter { canSeeFormInOnboarding(userProvider.loggedInUser, it) }
                ?: return@getAppointmentForms
            view?.findViewById<TextView>(R.id.subtitle)?.text =
                resources.getQuantityString(R.plurals.forms_to_fill_in, forms.size, forms.size)
        }
        userService.getDocuments { result ->
            val documents = result.getOrNull() ?: return@getDocuments
            // The delegate hears the unread state before the view check, so the flag updates even
            // when the view is gone.
            delegate?.setHasUnreadDocuments(documents.any { !it.read })
            val list = view?.findViewById<ListView>(R.id.list) ?: return@getDocuments
            list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1,
                documents.map { if (it.read) it.title else getString(R.string.unread_document, it.title) })
            list.setOnItemClickListener { _, _, position, _ ->
                val document = documents[position]
                // The page opens at once. The mark-read callback ignores its result and reloads
                // both requests either way.
                startActivity(Intent(context, WebViewActivity::class.java).putExtra("website_address", document.url))
                userService.markDocumentRead(document.id) { updateFormsBadge() }
            }
        }
    }
}
