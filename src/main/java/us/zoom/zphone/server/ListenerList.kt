/*
 * Set-like listener list: addIfAbsent drops duplicates by equals, removing an absent listener does
 * nothing, and getAll copies into a new array on each call.
 */
package us.zoom.zphone.server

import java.util.concurrent.CopyOnWriteArrayList
import us.zoom.core.interfaces.IListener

/** Registered listeners; getAll returns a snapshot, so events may be fired from any thread. */
class ListenerList {
    private val listeners = CopyOnWriteArrayList<IListener>()

    fun add(listener: IListener) {
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: IListener) {
        listeners.remove(listener)
    }

    fun getAll(): Array<IListener> = listeners.toTypedArray()
}
