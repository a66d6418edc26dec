/*
 * Shows a titled list of outside resources taken from its arguments and opens the tapped page's
 * url in WebViewActivity. Build it through newInstance. onViewCreated calls requireArguments, and
 * the "title" and "resources" keys it reads are the ones newInstance writes.
 */
package ca.qualalor.oncallhealthandroid.more.resources

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import ca.qualalor.oncallhealthandroid.R
import ca.qualalor.oncallhealthandroid.components.WebViewActivity
import ca.qualalor.oncallhealthandroid.models.ExternalResource

/** The organization's outside resources under the tab's title; a tap opens the page. */
class ResourcesTabFragment : Fragment(R.layout.fragment_tab) {
    companion object {
        fun newInstance(title: String, resources: ArrayList<ExternalResource>) = ResourcesTabFragment().apply {
            arguments = Bundle().apply {
                putString("title", title)
                // The list is stored as Parcelable, which is why ExternalResource implements
                // Parcelable.
                putParcelableArrayList("resources", resources)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arguments = requireArguments()
        view.findViewById<TextView>(R.id.header).text = arguments.getString("title")
        // A missing list becomes empty, leaving only the title.
        val resources = BundleCompat.getParcelableArrayList(arguments, "resources", ExternalResource::class.java).orEmpty()
        view.findViewById<ListView>(R.id.list).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, resources.map { it.name })
            // The position indexes the same resources list used for the labels.
            setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(context, WebViewActivity::class.java).putExtra("website_address", resources[position].url))
            }
        }
    }
}
