/*
 * Fragment transaction helper that does nothing on a finishing or destroyed activity.
 */
package us.zoom.libtools.fragmentmanager

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction

/**
 * Builds and commits a transaction with [block]; nothing happens once the activity is going away,
 * and state already saved allows the loss.
 */
fun FragmentActivity.startSafeTransaction(block: FragmentTransaction.() -> Unit) {
    val fragmentManager = supportFragmentManager
    if (isFinishing || fragmentManager.isDestroyed) return
    val transaction = fragmentManager.beginTransaction()
    transaction.block()
    // A plain commit throws once state is saved; this form commits anyway, and the change may be
    // lost on recreation.
    if (fragmentManager.isStateSaved) transaction.commitAllowingStateLoss() else transaction.commit()
}
