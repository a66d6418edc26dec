/*
 * Checks the roster list in both of its hosts, a fragment added to a TabHost and a RosterSplitView
 * on large screens, and checks the RosterPagerFragmentWrapper activity that a row click starts.
 * pick builds the host and lets the caller place the roster. It then waits until the adapter holds
 * the server's two contacts, clicks one row and returns the intent the host started. The tests
 * inspect that intent or relaunch the wrapper with it; the wrapper also needs its extras, or setup
 * throws.
 */
package ca.qualalor.oncallhealthandroid.roster

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.fragment.app.Fragment
import ca.qualalor.oncallhealthandroid.ApiServerRule
import ca.qualalor.oncallhealthandroid.appointments.pager.TabHost
import ca.qualalor.oncallhealthandroid.waitUntil
import com.qualalor.oncallformkit.models.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class RosterTest {
    @get:Rule val api = ApiServerRule()

    /** Shows the roster in a host as the main screen does; the wrapper's intent for contact [position]. */
    private fun pick(position: Int, place: (TabHost) -> Fragment): Intent {
        val host = Robolectric.buildActivity(TabHost::class.java).setup().get()
        val tab = place(host)
        val list = tab.requireView() as ListView
        // The adapter can be null before loading; 2 is the contact count the fake server returns
        // for this account.
        waitUntil { list.adapter?.count == 2 }
        assertEquals(android.view.View.GONE, host.loadingToast.visibility)
        // The row view is passed as null and the id as 0, so only the position identifies the
        // contact.
        list.performItemClick(null, position, 0)
        return shadowOf(host).nextStartedActivity
    }

    @Test fun rosterContactOpensTheWrapperWithTheContactsDetails() {
        // The returned user is handed to the fragment as an argument keyed by the User class's
        // simple name, the same key the wrapper's intent uses.
        val user = TabHost.signIn(api, "dr.lee@northside.example.org")
        val intent = pick(1) { host ->
            RosterTabFragment().apply { arguments = bundleOf(User::class.java.simpleName to user) }
                .also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        }
        assertEquals(RosterPagerFragmentWrapper::class.java.name, intent.component?.className)
        val wrapper = Robolectric.buildActivity(RosterPagerFragmentWrapper::class.java, intent).setup()
        // single() also asserts that the wrapper holds exactly one fragment.
        val details = wrapper.get().supportFragmentManager.fragments.single().requireView() as android.view.ViewGroup
        // The detail view's children are expected in the order name, email, phone.
        assertEquals(listOf("Sam Okafor", "sam@northside.example.org", "+15555550142"), details.children.map { (it as TextView).text.toString() }.toList())
        // a rotation restores the one pager
        assertEquals(1, wrapper.recreate().get().supportFragmentManager.fragments.size)
    }

    /**
     * The "large" qualifier selects the tablet configuration, in which the split view hosts the
     * roster.
     */
    @Test @Config(qualifiers = "large")
    fun onTabletsTheSplitViewHoldsTheRosterForTheSignedInUser() {
        TabHost.signIn(api, "dr.lee@northside.example.org")
        val intent = pick(0) { host ->
            RosterSplitView(host).also { host.addContentView(it, android.view.ViewGroup.LayoutParams(-1, -1)); it.configure(host) }
            // Runs the transaction configure queued, so the roster fragment exists for single().
            host.supportFragmentManager.executePendingTransactions()
            host.supportFragmentManager.fragments.single()
        }
        // 21 is the signed-in account's id, so the row click passes the signed-in user along with
        // the contact.
        assertEquals(21, intent.getParcelableExtra<User>(User::class.java.simpleName)?.id)
    }

    @Test fun wrapperWithoutItsExtrasThrows() {
        val context = RuntimeEnvironment.getApplication()
        // An intent with the Contact extra but without the user extra still fails, just like an
        // empty intent.
        val onlyContact = Intent(context, RosterPagerFragmentWrapper::class.java).putExtra("Contact", ca.qualalor.oncallhealthandroid.models.Contact(1))
        for (intent in listOf(Intent(context, RosterPagerFragmentWrapper::class.java), onlyContact)) {
            assertThrows(NullPointerException::class.java) { Robolectric.buildActivity(RosterPagerFragmentWrapper::class.java, intent).setup() }
        }
    }
}
