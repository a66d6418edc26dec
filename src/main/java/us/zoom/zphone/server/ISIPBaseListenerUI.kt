/*
 * Base for engine event sinks: a subclass supplies nativeInit and nativeUninit, init stores the
 * handle nativeInit returns, and listeners are kept in a ListenerList.
 */
package us.zoom.zphone.server

import us.zoom.core.interfaces.IListener

/**
 * Base of the engine-facing event sinks: holds the native handle that nativeInit hands out and
 * the listeners that the sink's events are fanned out to.
 */
abstract class ISIPBaseListenerUI {
    protected var mNativeHandler: Long = 0
    protected val mListenerList = ListenerList()

    protected abstract fun nativeInit(): Long

    protected abstract fun nativeUninit()

    /**
     * Zero, the starting value, reads as not initialized, so this holds only once nativeInit
     * returned nonzero.
     */
    fun initialized(): Boolean = mNativeHandler != 0L

    /** Creates the native side and keeps its handle. */
    fun init() {
        mNativeHandler = nativeInit()
    }

    /** Releases the native side; the subclass clears the handle. */
    fun release() {
        nativeUninit()
    }

    fun addListener(listener: IListener) {
        mListenerList.add(listener)
    }

    fun removeListener(listener: IListener) {
        mListenerList.remove(listener)
    }
}
