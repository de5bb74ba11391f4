/*
 * A centred message in a dialog. setMessage stores the text and a number of seconds, and show
 * schedules a dismiss after that delay, on the message view.
 */
package swb.npi.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A plain dialog showing one message; it closes itself after the given seconds.
 */
public class TipDialog extends Dialog {
    private final TextView messageView;
    private int seconds;

    public TipDialog(Activity activity) {
        super(activity);
        messageView = new TextView(activity);
        messageView.setId(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(40, 40, 40, 40);
        setContentView(messageView);
    }

    /**
     * Must be called before show, because show reads seconds only at that moment.
     */
    public void setMessage(String message, int seconds) {
        messageView.setText(message);
        this.seconds = seconds;
    }

    @Override
    public void show() {
        super.show();
        if (seconds > 0) {
            // Zero or negative seconds leave the dialog open. Multiplying by 1000L works in long,
            // so large second counts can't overflow int.
            messageView.postDelayed(this::dismiss, seconds * 1000L);
        }
    }
}
