package com.zipow.videobox.confapp;

/**
 * Stand-in for the meeting engine's participant (native, not here): holds what the host's part
 * gives it.
 */
public class CmmUser {
    private final long nodeId;
    private final String screenName;
    private final String userZoomID;
    private final String localPicPath;
    private final boolean szrUser;

    public CmmUser(long nodeId, String screenName, String userZoomID, String localPicPath, boolean szrUser) {
        this.nodeId = nodeId;
        this.screenName = screenName;
        this.userZoomID = userZoomID;
        this.localPicPath = localPicPath;
        this.szrUser = szrUser;
    }

    public long getNodeId() {
        return nodeId;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getUserZoomID() {
        return userZoomID;
    }

    public String getLocalPicPath() {
        return localPicPath;
    }

    public boolean isSZRUser() {
        return szrUser;
    }
}
