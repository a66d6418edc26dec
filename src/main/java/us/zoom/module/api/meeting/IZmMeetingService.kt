/*
 * Bridge contract with one call, closing the multitasking bottom sheet.
 */
package us.zoom.module.api.meeting

/** The meeting module, as other modules reach it through the bridge. */
interface IZmMeetingService {
    fun closeMultitaskingBottomSheet()
}
