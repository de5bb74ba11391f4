/*
 * Builds a plain message dialog in code: an optional title, the message, then the buttons. By
 * default the confirm button closes the dialog. Once a confirm listener is set, it runs instead,
 * and the dialog stays open unless that listener closes it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message with a confirm button, and a cancel button when asked for.
 */
public class MessageDialog extends Dialog {
    private View.OnClickListener confirmListener;

    public MessageDialog(Activity activity, String title, String msg, boolean withCancel) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 20);
        // A null or empty title adds no title view, so the message becomes the first line.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(18);
            root.addView(titleView);
        }
        TextView msgView = new TextView(activity);
        msgView.setText(msg);
        root.addView(msgView);
        LinearLayout buttons = new LinearLayout(activity);
        // Cancel only closes the dialog and sits to the left of confirm.
        if (withCancel) {
            Button cancel = new Button(activity);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            buttons.addView(cancel);
        }
        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A set listener replaces the default dismiss rather than adding to it.
                if (confirmListener != null) {
                    confirmListener.onClick(view);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(confirm);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Passing null brings back the plain dismiss on confirm.
     */
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        confirmListener = listener;
    }
}
