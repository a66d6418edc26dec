/*
 * Functional interface, so a Kotlin lambda on the Int action can implement it.
 */
package us.zoom.uicommon.interfaces

/** Receives the action of each top bar button. */
fun interface IMultitaskingTopbarCallback {
    fun onAction(action: Int)
}
