package com.zipow.videobox.conference.module.confinst;

import com.zipow.videobox.confapp.CmmConfContext;
import com.zipow.videobox.conference.jni.confinst.IDefaultConfContext;

/**
 * Stand-in for the meeting engine's conference instances (native, not here): the contexts that
 * the host's part sets; null while no meeting runs.
 */
public class ConfInstManager {
    private static final ConfInstManager instance = new ConfInstManager();
    public IDefaultConfContext defaultConfContext;
    public final ConfInst mainConfInst = new ConfInst();

    public static ConfInstManager getInstance() {
        return instance;
    }

    public IDefaultConfContext getDefaultConfContext() {
        return defaultConfContext;
    }

    public ConfInst getMainConfInst() {
        return mainConfInst;
    }

    public static class ConfInst {
        public CmmConfContext confContext;

        public CmmConfContext getConfContext() {
            return confContext;
        }
    }
}
