/*
 * Implemented by the activity that hosts Messages, so other code can open that screen and leave
 * it.
 */
package ca.qualalor.oncallhealthandroid.messaging

import ca.qualalor.oncallhealthandroid.BroadcastReceiverDelegate

/** The activity that shows the Messages screen and takes the user back from it. */
interface ActivityMessageDelegate : BroadcastReceiverDelegate {
    fun goToMessages()
    fun goBackFromMessages()
}
