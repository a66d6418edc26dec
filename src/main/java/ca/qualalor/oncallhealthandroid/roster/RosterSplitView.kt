/*
 * A FrameLayout that hosts a RosterTabFragment for the signed-in user, taken from Koin's
 * UserProvider, once configure is called.
 */
package ca.qualalor.oncallhealthandroid.roster

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import ca.qualalor.oncallhealthandroid.api.UserProvider
import com.qualalor.oncallformkit.models.User
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/** On tablets, the pane that holds the roster beside the tabs. */
class RosterSplitView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), KoinComponent {
    private val userProvider: UserProvider by inject()

    fun configure(activity: FragmentActivity) {
        // The transaction needs a container id, so one is generated only when the layout set none.
        if (id == NO_ID) id = generateViewId()
        val fragment = RosterTabFragment()
        // The key is the User class's simple name, which is the key RosterTabFragment reads.
        fragment.arguments = bundleOf(User::class.java.simpleName to userProvider.loggedInUser)
        // Because this is replace, calling configure again swaps the fragment instead of stacking
        // a second one.
        activity.supportFragmentManager.beginTransaction().replace(id, fragment).commit()
    }
}
