/*
 * Builds a dialog in code with a title, a message and two vertically stacked buttons whose labels
 * the caller supplies. The confirm button gets the platform button1 id and the cancel button gets
 * button2. Neither button closes the dialog unless its listener does so.
 */
package swb.npi.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title, a message and two buttons whose listeners the caller sets.
 */
public class ConfirmDialog extends Dialog {
    private final Button confirmButton;
    private final Button cancelButton;

    public ConfirmDialog(Activity activity, String title, String message, String confirm, String cancel) {
        super(activity);
        setTitle(title);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setId(android.R.id.message);
        confirmButton = new Button(activity);
        confirmButton.setText(confirm);
        confirmButton.setId(android.R.id.button1);
        cancelButton = new Button(activity);
        cancelButton.setText(cancel);
        cancelButton.setId(android.R.id.button2);
        layout.addView(messageView);
        layout.addView(confirmButton);
        layout.addView(cancelButton);
        setContentView(layout);
    }

    /**
     * Replaces any earlier listener. With none set, a tap on confirm does nothing and the dialog
     * stays open.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
