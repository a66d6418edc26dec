package ca.qualalor.oncallhealthandroid.roster

import android.os.Bundle

import ca.qualalor.oncallhealthandroid.fragments.OCFragmentActivity
import ca.qualalor.oncallhealthandroid.helpers.isTablet
import ca.qualalor.oncallhealthandroid.models.Contact

import com.qualalor.oncallformkit.models.User

/**
 * A wrapper for RosterPager that reads its contact and user from the intent extras.
 */
class RosterPagerFragmentWrapper : OCFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are required. A missing bundle or value throws a NullPointerException here,
        // so the pager never starts without data.
        val contact = intent.extras?.getParcelable<Contact>("Contact")!!
        // The key is User's simple class name, so the sender must put the extra under that same
        // key.
        val user: User = intent.extras?.getParcelable<User>(User::class.java.simpleName)!!

        val fragment = RosterPager.newInstance(
            contact, user, isTablet(this)
        )

        // A recreated activity gets its pager back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(android.R.id.content, fragment)
                .commit()
        }

    }
}
