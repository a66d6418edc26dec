/*
 * Carries one reminder's type, texts, blocking flag and the UI object that shows it, and hands
 * them to the SDK user as an IReminderHelper.IReminderContent. Type and blocking are fixed at
 * construction. Title, content, the multi type list, the UI reference and the disclaimer ids can
 * be replaced later. Each instance owns one ReminderRecord for its whole life.
 */
package us.zoom.internal;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import us.zoom.sdk.IReminderHelper;

/**
 * One shown reminder as the SDK user sees it, with the record of its display time and answer. The
 * UI that shows it is held weakly.
 */
public class ReminderContent<T> implements IReminderHelper.IReminderContent {
    private final IReminderHelper.ReminderType type;
    /**
     * Starts as an empty list, not null; only the six-argument constructor or the setter can
     * replace it, and either may pass null.
     */
    private List<IReminderHelper.ReminderType> multiReminderTypes = new ArrayList<>();
    private String title;
    private String content;
    private final boolean blocking;
    /**
     * A weak reference, so this object never keeps the UI alive; getUi returns null once the UI
     * has been collected.
     */
    private WeakReference<T> uiRef;
    /**
     * Null until setDisclaimerIds is called.
     */
    private Set<String> disclaimerIds;
    /**
     * Created with the content and never replaced; callers change it through getRecord.
     */
    private final ReminderRecord record = new ReminderRecord();

    public ReminderContent(IReminderHelper.ReminderType type, List<IReminderHelper.ReminderType> types, String title, String content, boolean blocking, T ui) {
        // Runs the five-argument constructor first, then replaces its empty default list with
        // types.
        this(type, title, content, blocking, ui);
        this.multiReminderTypes = types;
    }

    public ReminderContent(IReminderHelper.ReminderType type, String title, String content, boolean blocking, T ui) {
        this.type = type;
        this.title = title;
        this.content = content;
        this.blocking = blocking;
        // A null ui still gets a reference, and its get returns null.
        this.uiRef = new WeakReference<>(ui);
    }

    @Override
    public IReminderHelper.ReminderType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public boolean isBlocking() {
        return blocking;
    }

    /** The types a multi disclaimer holds. */
    public List<IReminderHelper.ReminderType> getMultiReminderTypes() {
        // Returns the list itself, not a copy, so changes a caller makes show up here.
        return multiReminderTypes;
    }

    public void setMultiReminderTypes(List<IReminderHelper.ReminderType> types) {
        this.multiReminderTypes = types;
    }

    public T getUi() {
        return uiRef.get();
    }

    public void setUiRef(WeakReference<T> uiRef) {
        this.uiRef = uiRef;
    }

    public Set<String> getDisclaimerIds() {
        return disclaimerIds;
    }

    public void setDisclaimerIds(Set<String> disclaimerIds) {
        this.disclaimerIds = disclaimerIds;
    }

    public ReminderRecord getRecord() {
        return record;
    }
}
