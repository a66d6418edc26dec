/*
 * Alert dialog whose builder writes straight into one dialog instead of collecting settings, so
 * create returns that same instance however often it is called. updateTitle and updateMessage only
 * call the platform setTitle and setMessage.
 */
package us.zoom.uicommon.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** The SDK's alert dialog; its title and message can change while it shows. */
public class ZoomAlertDialog extends AlertDialog {
    /**
     * Protected, so code outside the package gets instances through the builder or a subclass.
     */
    protected ZoomAlertDialog(Context context) {
        super(context);
    }

    public void updateTitle(String title) {
        setTitle(title);
    }

    public void updateMessage(String message) {
        setMessage(message);
    }

    public static class ZoomAlertDialogBuilder {
        private final ZoomAlertDialog dialog;

        /**
         * The dialog exists from here on; each setter changes it at once and returns the builder
         * for chaining.
         */
        public ZoomAlertDialogBuilder(Context context) {
            dialog = new ZoomAlertDialog(context);
        }

        public ZoomAlertDialogBuilder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public ZoomAlertDialogBuilder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public ZoomAlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public ZoomAlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public ZoomAlertDialog create() {
            return dialog;
        }
    }
}
