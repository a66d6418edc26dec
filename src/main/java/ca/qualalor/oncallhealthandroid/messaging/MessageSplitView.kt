/*
 * Puts a MessagesTabFragment in this frame and drives its loading. configure creates the fragment,
 * passes the activity as message delegate when it implements one, and stores the signed-in user in
 * the arguments. Each time the view becomes shown, it asks the fragment to load again.
 */
package ca.qualalor.oncallhealthandroid.messaging

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import ca.qualalor.oncallhealthandroid.api.UserProvider
import com.qualalor.oncallformkit.models.User

/** On tablets, the Messages screen beside the tabs. */
class MessageSplitView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var fragment: MessagesTabFragment? = null

    fun configure(activity: FragmentActivity, userProvider: UserProvider) {
        val fragment = MessagesTabFragment()
        this.fragment = fragment
        (activity as? ActivityMessageDelegate)?.let { fragment.setActivityDelegate(it) }
        fragment.arguments = Bundle().apply { putParcelable(User::class.java.simpleName, userProvider.loggedInUser) }
        // The fragment goes into the container with this view's own id, so the view needs an id
        // before configure runs.
        activity.supportFragmentManager.beginTransaction().replace(id, fragment).commitAllowingStateLoss()
    }

    /** Opening the pane loads the thread, which marks it seen. */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Nothing happens before configure has set the fragment. A load while hidden fills the
        // list but does not mark it seen.
        if (isShown) fragment?.load()
    }
}
