/*
 * Holds a mutable long value and boolean flag, starting at zero and false, with plain getters and
 * setters.
 */
package us.zoom.internal;

public class ReminderRecord {

    private long value = 0L;
    private boolean flag = false;

    public void setValue(long value) {
        this.value = value;
    }


    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public long getValue() {
        return value;
    }
}
