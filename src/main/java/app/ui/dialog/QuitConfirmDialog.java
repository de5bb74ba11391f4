package app.ui.dialog;

import android.app.Activity;

/**
 * Asks before the call is ended.
 */
public class QuitConfirmDialog extends MessageDialog {
    public QuitConfirmDialog(Activity activity, String msg, boolean withCancel) {
        super(activity, "", msg, withCancel);
    }
}
