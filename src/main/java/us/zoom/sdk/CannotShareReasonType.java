/*
 * Reasons a share cannot start, one constant each; ordinals follow declaration order, so a
 * constant inserted mid-list shifts every later ordinal.
 */
package us.zoom.sdk;

public enum CannotShareReasonType {
    CannotShareReasonType_None,
    CannotShareReasonType_Locked,
    CannotShareReasonType_Disabled,
    CannotShareReasonType_Other_Screen_Sharing,
    CannotShareReasonType_Other_WB_Sharing,
    CannotShareReasonType_Need_Grab_Myself_Screen_Sharing,
    CannotShareReasonType_Need_Grab_Other_Screen_Sharing,
    CannotShareReasonType_Need_Grab_Audio_Sharing,
    CannotShareReasonType_Need_Grap_WB_Sharing,
    CannotShareReasonType_Reach_Maximum,
    CannotShareReasonType_Have_Share_From_Mainsession,
    CannotShareReasonType_Other_DOCS_Sharing,
    CannotShareReasonType_Need_Grab_DOCS_Sharing,
    CannotShareReasonType_UnKnown
}
