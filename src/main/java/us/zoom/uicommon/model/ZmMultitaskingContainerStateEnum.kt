/*
 * Two container states; contents may also receive null for the state.
 */
package us.zoom.uicommon.model

/** Whether the multitasking container shows its content. */
enum class ZmMultitaskingContainerStateEnum {
    SHOWN,
    HIDDEN
}
