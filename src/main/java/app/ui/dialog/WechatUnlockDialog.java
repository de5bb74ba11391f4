/*
 * A dialog that offers to reveal the other side's contact id for coin, built in code: an avatar,
 * content text, a hidden id line and an unlock button. The button only notifies the listener. The
 * caller then drives the states: showUnlocking disables the button, showWechat shows the id and
 * hides the button, and resetUnlock brings the button back.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalor.npl.R;

/**
 * The other side's WeChat id, unlocked for coin: the unlock button, then the id.
 */
public class WechatUnlockDialog extends Dialog {
    public interface OnUnlockListener {
        void onUnlock();
    }

    private final TextView contentView;
    private final TextView wechatView;
    private final Button unlockButton;
    /**
     * Kept so resetUnlock can restore the label that showUnlocking overwrote.
     */
    private final String unlockText;
    private OnUnlockListener listener;

    public WechatUnlockDialog(Activity activity, String avatarUrl, String coin) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        ImageView avatar = new ImageView(activity);
        root.addView(avatar, new LinearLayout.LayoutParams(150, 150));
        Glide.with(activity).load(avatarUrl).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(avatar);
        contentView = new TextView(activity);
        root.addView(contentView);
        wechatView = new TextView(activity);
        wechatView.setVisibility(View.GONE);
        root.addView(wechatView);
        // A coin of "30" gives the label "30金币解锁".
        unlockText = coin + "金币解锁";
        unlockButton = new Button(activity);
        unlockButton.setText(unlockText);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap neither disables the button nor closes the dialog, so repeated taps
                // reach the listener until showUnlocking runs.
                if (listener != null) {
                    listener.onUnlock();
                }
            }
        });
        root.addView(unlockButton);
        setContentView(root);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        this.listener = listener;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void showUnlocking() {
        unlockButton.setEnabled(false);
        unlockButton.setText("解锁中...");
    }

    public void showWechat(String wx) {
        wechatView.setText("微信号：" + wx);
        wechatView.setVisibility(View.VISIBLE);
        // Hiding the button ends the flow: resetUnlock re-enables it but does not make it visible
        // again.
        unlockButton.setVisibility(View.GONE);
    }

    public void resetUnlock() {
        unlockButton.setEnabled(true);
        unlockButton.setText(unlockText);
    }
}
