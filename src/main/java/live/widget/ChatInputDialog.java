/*
 * Lays out a text field and a send button in a bottom-anchored dialog that resizes with the soft
 * keyboard. Send passes the trimmed, non-empty text to the chat listener, and the field keeps the
 * text until onSendSuccess clears it. A layout listener reports the dialog's distance from the
 * screen bottom whenever that distance changes. Dismissal notifies the hide listener.
 */
package live.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The chat input at the bottom of the live room: its send hands the typed text to the room, which
 * calls onSendSuccess once the server took it. It tells the room when it hides and where its top
 * edge sits above the screen's bottom.
 */
public class ChatInputDialog extends Dialog {
    public interface OnChatListener {
        /** The typed text to send. */
        void onSendMessage(String text);
    }

    public interface OnHideListener {
        void onHide();
    }

    public interface OnBottomChangeListener {
        void onBottomChange(int chatBottom);
    }

    private final EditText input;
    private OnChatListener chatListener;
    private OnHideListener hideListener;
    private OnBottomChangeListener bottomChangeListener;
    /**
     * Last measured distance. Starting at -1 makes the first layout report, unless it measures
     * exactly -1.
     */
    private int lastBottom = -1;

    public ChatInputDialog(Context context) {
        super(context);
        final LinearLayout root = new LinearLayout(context);
        input = new EditText(context);
        input.setHint("说点什么...");
        // Zero width with weight 1 lets the field take all the width the button leaves.
        root.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so a line of only spaces counts as empty and is not sent. The text
                // stays in the field here, because only onSendSuccess clears it.
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && chatListener != null) {
                    chatListener.onSendMessage(text);
                }
            }
        });
        root.addView(send);
        root.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                int[] location = new int[2];
                root.getLocationOnScreen(location);
                // Screen height minus the root's top on screen gives the top edge's distance above
                // the bottom: a 1920-pixel screen with the top at 1800 gives 120.
                int bottom = getContext().getResources().getDisplayMetrics().heightPixels - location[1];
                // Only changes are reported, so layouts that do not move the dialog stay quiet.
                if (bottom != lastBottom && bottomChangeListener != null) {
                    bottomChangeListener.onBottomChange(bottom);
                }
                // Updated even when no listener is set, so a listener added later hears only the
                // next change.
                lastBottom = bottom;
            }
        });
        setContentView(root);
        getWindow().setGravity(Gravity.BOTTOM);
        // Resize mode makes the window adjust for the keyboard, so opening the keyboard changes
        // the layout measured above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Every dismissal, however it is caused, reaches the hide listener if one is set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (hideListener != null) {
                    hideListener.onHide();
                }
            }
        });
    }

    public void setOnChatListener(OnChatListener listener) {
        chatListener = listener;
    }

    public void setOnHideListener(OnHideListener listener) {
        hideListener = listener;
    }

    public void setOnBottomChangeListener(OnBottomChangeListener listener) {
        bottomChangeListener = listener;
    }

    /** The server took the text: the input is cleared for the next line. */
    public void onSendSuccess() {
        input.setText("");
    }
}
