/*
 * Two calls a content makes back into its container.
 */
package us.zoom.uicommon.interfaces

/** The container's side, handed to its content. */
interface IMultitaskingContentContainerCallback {
    fun hideContainer()

    fun onContentResumed()
}
