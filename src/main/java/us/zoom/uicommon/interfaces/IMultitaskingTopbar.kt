/*
 * Exposes the single view that makes up the top bar.
 */
package us.zoom.uicommon.interfaces

import android.view.View

/** A content's top bar; the container places [view] above the content. */
interface IMultitaskingTopbar {
    val view: View
}
