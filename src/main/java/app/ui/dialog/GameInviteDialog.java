/*
 * Builds an invitation dialog in code: an avatar, a line of text, then a refuse and an agree
 * button. The caller sets the inviter's type, then the invite data (which fills the text), and a
 * listener. Either button closes the dialog and hands the same stored invite to onAgree or
 * onRefuse.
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
import com.raldalor.npl.bean.SendGameBean;

/**
 * The other side's game invitation, to agree to or refuse.
 */
public class GameInviteDialog extends Dialog {
    public interface OnInviteActionListener {
        void onAgree(SendGameBean gameBean);

        void onRefuse(SendGameBean gameBean);
    }

    private final TextView textView;
    /**
     * Shown in the text until setUserType replaces it.
     */
    private String inviter = "对方";
    private SendGameBean data;
    private OnInviteActionListener listener;

    public GameInviteDialog(Activity activity, String avatar) {
        super(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        ImageView avatarView = new ImageView(activity);
        root.addView(avatarView, new LinearLayout.LayoutParams(120, 120));
        Glide.with(activity).load(avatar).placeholder(R.mipmap.default_head).error(R.mipmap.default_head).into(avatarView);
        textView = new TextView(activity);
        root.addView(textView);
        LinearLayout buttons = new LinearLayout(activity);
        // Refuse is added first, so it sits to the left of agree in the horizontal row.
        buttons.addView(button("拒绝", false));
        buttons.addView(button("同意", true));
        root.addView(buttons);
        setContentView(root);
    }

    private Button button(String text, final boolean agree) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes on every tap, even when no listener is set. The listener then
                // gets whatever setData stored last, or null if it was never called.
                dismiss();
                if (listener != null && agree) {
                    listener.onAgree(data);
                } else if (listener != null) {
                    listener.onRefuse(data);
                }
            }
        });
        return button;
    }

    public void setUserType(String userType) {
        // "2" gives the user wording; any other value, null included, gives the host wording.
        inviter = "2".equals(userType) ? "用户" : "主播";
    }

    public void setOnInviteActionListener(OnInviteActionListener listener) {
        this.listener = listener;
    }

    public void setData(SendGameBean data) {
        this.data = data;
        // The inviter word is read at this moment, so setUserType must come before this call to
        // change the text. data must not be null.
        textView.setText(inviter + "邀请你一起玩「" + data.getGame_name() + "」");
    }
}
