/*
 * Callback through which a messages screen reports that its messages were seen.
 */
package ca.qualalor.oncallhealthandroid

/** Told by the messages screens, which receive the message broadcasts, once the user has seen the messages. */
interface BroadcastReceiverDelegate {
    fun setHasNoUnreadMessages()
}
