/*
 * Query setting choices, one constant each; Options_None comes first at ordinal zero, the rest in
 * declaration order.
 */
package us.zoom.sdk;

public enum ZoomSDKAICompanionQuerySettingOptions {
    Options_None,
    Options_WhenQueryStarted,
    Options_WhenParticipantsJoin,
    Options_OnlyHost,
    Options_ParticipantsAndInviteesInOurOrganization,
    Options_WhenParticipantsAndOrganizationJoin,
    Options_HostAndPanelists,
    Options_HostAndPanelistsInOurOrganization
}
