/*
 * Holds one account disclaimer as public mutable fields with no checks, so any reference field
 * stays null until a caller sets it.
 */
package us.zoom.internal.impl;

/** A disclaimer that the meeting's account defines, as its dialog shows it. */
public class CommonDisclaimerInfo {
    public boolean isBlocking;
    public Object userData;
    public String disclaimerId;
    public String title;
    public String agreeText;
    public String leaveText;
    public String description;
}
