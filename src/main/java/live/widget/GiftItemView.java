/*
 * Shows a single "who sent which gift" row: white text followed by an 80×80 icon, on a translucent
 * black background. Each call to show fills the row and makes it visible, then schedules the
 * shared hide runnable three seconds later. A repeated call cancels the pending hide first, so the
 * timer restarts.
 */
package live.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.raldalor.npl.R;
import com.raldalor.npl.bean.GiftBean;
import com.raldalor.npl.bean.UserBaseBean;

/**
 * The line "who sent which gift" that shows for three seconds when a gift arrives.
 */
public class GiftItemView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;
    /**
     * One runnable instance is kept so that removeCallbacks can cancel exactly the hide that an
     * earlier show posted.
     */
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 0x66 alpha makes the black background partly transparent.
        setBackgroundColor(0x66000000);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        iconView = new ImageView(context);
        addView(textView);
        // The icon is sized in raw pixels, not dp, so its on-screen size varies with screen
        // density.
        addView(iconView, new LayoutParams(80, 80));
    }

    public void show(UserBaseBean from, GiftBean gift) {
        String text = from.getNickname() + " 送出 " + gift.getName();
        // The count suffix appears only above one. A repeat number of 5 gives " x5", while 1 or 0
        // adds nothing.
        if (gift.getRepeatNum() > 1) {
            text += " x" + gift.getRepeatNum();
        }
        textView.setText(text);
        // The same mipmap serves as placeholder and error image, so a missing or failed icon URL
        // still shows a gift icon.
        Glide.with(getContext()).load(gift.getIcon()).placeholder(R.mipmap.icon_live_gift).error(R.mipmap.icon_live_gift).into(iconView);
        setVisibility(VISIBLE);
        // Cancelling first keeps an earlier gift's timer from hiding this one. Shows at 0 s and 2
        // s hide the row at 5 s, not at 3 s.
        removeCallbacks(hide);
        postDelayed(hide, 3000);
    }
}
