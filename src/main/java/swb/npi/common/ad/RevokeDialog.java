/*
 * Builds a dialog in code: a message followed by a "yes" button and a "no" button, stacked
 * vertically. The platform ids message, button1 and button2 let callers and tests find these
 * views. Neither button dismisses the dialog by itself, so each listener the caller sets must
 * close it if needed.
 */
package swb.npi.common.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks a user whose account is being closed whether to withdraw the closing ("new") or to keep the
 * old account state ("old"); the caller decides what each choice does.
 */
public class RevokeDialog extends Dialog {
    /**
     * The "yes" button. Its action comes only from setNewHandleListener; without a listener a tap
     * does nothing.
     */
    private final Button newHandleButton;
    private final Button oldHandleButton;

    /**
     * When cancelable is false, back and outside taps leave the dialog open, and only the button
     * listeners can close it.
     */
    public RevokeDialog(Activity activity, String title, String message, boolean cancelable) {
        super(activity);
        setTitle(title);
        setCancelable(cancelable);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView messageView = new TextView(activity);
        messageView.setId(android.R.id.message);
        messageView.setText(message);
        newHandleButton = new Button(activity);
        newHandleButton.setId(android.R.id.button1);
        newHandleButton.setText("是");
        oldHandleButton = new Button(activity);
        oldHandleButton.setId(android.R.id.button2);
        oldHandleButton.setText("否");
        layout.addView(messageView);
        layout.addView(newHandleButton);
        layout.addView(oldHandleButton);
        setContentView(layout);
    }

    public void setNewHandleListener(View.OnClickListener listener) {
        newHandleButton.setOnClickListener(listener);
    }

    public void setOldHandleListener(View.OnClickListener listener) {
        oldHandleButton.setOnClickListener(listener);
    }
}
