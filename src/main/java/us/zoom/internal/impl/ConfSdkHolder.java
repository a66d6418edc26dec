/*
 * Process-wide singleton created when the class loads, so getInstance never returns null. init
 * must run with the Application before stored settings are read, because PreferenceUtil answers
 * with defaults until then; the reminder helper exists from construction and every caller gets the
 * same one.
 */
package us.zoom.internal.impl;

import android.app.Application;

import us.zoom.internal.ReminderHelperImpl;
import us.zoom.internal.helper.SDKActivityTracker;
import us.zoom.libtools.storage.PreferenceUtil;
import us.zoom.sdk.IReminderHelper;

/** Holds the SDK's parts that live as long as the app: the reminder helper the SDK user gets. */
public class ConfSdkHolder {
    private static final ConfSdkHolder instance = new ConfSdkHolder();
    private final IReminderHelper reminderHelper = new ReminderHelperImpl();

    public static ConfSdkHolder getInstance() {
        return instance;
    }

    /** Starts what the SDK needs of the app: its activity tracker and its stored settings. */
    public void init(Application application) {
        SDKActivityTracker.getInstance().init(application);
        PreferenceUtil.init(application);
    }

    public IReminderHelper getReminderHelper() {
        return reminderHelper;
    }
}
