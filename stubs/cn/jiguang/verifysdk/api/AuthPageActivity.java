// Stand-in for the one-key sign-in SDK's auth page (a sign-in service, not rebuilt; see
// JVerificationInterface). It lays out the configured parts, then the custom views in the order they
// were added, and reports its events: 2 first shown, 6/7 box checked/unchecked, 8 login pressed. Its
// images are the app's drawables that the config names (a name that doesn't resolve throws). The
// token it answers carries the device's phone number (as the carrier would vouch for it), then a
// nonce: "<number>.<nonce>".
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.UUID;

public class AuthPageActivity extends Activity {
    private CheckBox checkBox;
    private String number;
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JVerifyUIConfig config = JVerificationInterface.config;
        JVerificationInterface.page = this;
        number = phoneNumber();
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(Color.BLACK);

        VideoView background = new VideoView(this);
        String video = (String) config.get("authBGVideoPath", null);
        if (video != null) {
            background.setVideoURI(Uri.parse(video));
        }
        root.addView(slot(background));

        RelativeLayout nav = new RelativeLayout(this);
        nav.setBackgroundColor((Integer) config.get("navColor", Color.DKGRAY));
        ImageButton back = new ImageButton(this);
        back.setVisibility((Boolean) config.get("navReturnBtnHidden", false) ? View.GONE : View.VISIBLE);
        back.setImageResource(drawable(config, "navReturnImgPath"));
        back.setOnClickListener(v -> finish());
        TextView title = text((String) config.get("navText", ""), (Integer) config.get("navTextColor", Color.WHITE));
        nav.addView(back);
        nav.addView(title);
        nav.setVisibility((Boolean) config.get("navHidden", false) ? View.GONE : View.VISIBLE);
        root.addView(slot(nav));

        ImageView logo = new ImageView(this);
        logo.setImageResource(drawable(config, "logoImgPath"));
        logo.setVisibility((Boolean) config.get("logoHidden", false) ? View.GONE : View.VISIBLE);
        root.addView(slot(logo));
        root.addView(slot(text(number.substring(0, 3) + "****" + number.substring(7), (Integer) config.get("numberColor", Color.WHITE))));
        root.addView(slot(text("认证服务由运营商提供", (Integer) config.get("sloganTextColor", Color.GRAY))));

        Button login = new Button(this);
        login.setText((String) config.get("logBtnText", "一键登录"));
        login.setTextColor((Integer) config.get("logBtnTextColor", Color.BLACK));
        int loginImage = drawable(config, "logBtnImgPath");
        if (loginImage != 0) {
            login.setBackgroundResource(loginImage);
        }
        login.setOnClickListener(v -> onLoginClicked(config));
        root.addView(slot(login));

        LinearLayout privacy = new LinearLayout(this);
        checkBox = new CheckBox(this);
        checkBox.setChecked((Boolean) config.get("privacyState", false));
        int checkedImage = drawable(config, "checkedImgPath");
        if (checkedImage != 0) {
            StateListDrawable box = new StateListDrawable();
            box.addState(new int[]{android.R.attr.state_checked}, getDrawable(checkedImage));
            box.addState(new int[0], getDrawable(drawable(config, "uncheckedImgPath")));
            checkBox.setButtonDrawable(box);
        }
        checkBox.setOnCheckedChangeListener((button, checked) ->
                JVerificationInterface.event(checked ? 6 : 7, checked ? "checkbox checked" : "checkbox unchecked"));
        StringBuilder terms = new StringBuilder();
        String[] privacyText = (String[]) config.get("privacyText", new String[]{"", ""});
        terms.append(privacyText[0]);
        // Every agreement name is wrapped in 《》 and joined as plain text without its url. The SDK
        // adds those marks only when setPrivacyWithBookTitleMark is true and turns each name into
        // a link to its page.
        for (PrivacyBean bean : config.privacyBeans) {
            terms.append('《').append(bean.name).append('》');
        }
        terms.append(privacyText[1]);
        privacy.addView(checkBox);
        privacy.addView(text(terms.toString(), Color.LTGRAY));
        root.addView(privacy);

        for (JVerifyUIConfig.CustomView custom : config.customViews) {
            if (custom.view.getParent() != null) {
                ((ViewGroup) custom.view.getParent()).removeView(custom.view);
            }
            custom.view.setOnClickListener(v -> {
                custom.callback.onClicked(this, v);
                if (custom.finishFlag) {
                    finish();
                }
            });
            root.addView(custom.view);
        }
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            shown = true;
            JVerificationInterface.event(2, "auth page shown");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (JVerificationInterface.page == this) {
            JVerificationInterface.page = null;
        }
    }

    /**
     * After answering 6000 the page stays open, because this stub ignores loginAuth's autoFinish.
     * The SDK closes its auth page after login when autoFinish is true.
     */
    private void onLoginClicked(JVerifyUIConfig config) {
        JVerificationInterface.event(8, "login button clicked");
        if (!checkBox.isChecked()) {
            if (config.hintToast != null) {
                config.hintToast.show();
            }
            return;
        }
        if (JVerificationInterface.verifyListener != null) {
            JVerificationInterface.verifyListener.onResult(6000,
                    number + "." + UUID.randomUUID().toString().replace("-", ""), "CM");
        }
    }

    /** The app's drawable of the name the config gives under key (0 for none); an unknown name throws. */
    private int drawable(JVerifyUIConfig config, String key) {
        String name = (String) config.get(key, null);
        if (name == null) {
            return 0;
        }
        int id = getResources().getIdentifier(name, "drawable", getPackageName());
        if (id == 0) {
            throw new IllegalStateException("no drawable " + name + " for " + key);
        }
        return id;
    }

    /** The SIM's number, or on a device that gives none a number derived from its id. */
    private String phoneNumber() {
        String line = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getLine1Number();
        if (line != null && line.length() == 11) {
            return line;
        }
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return "1" + String.format("%010d", Math.abs((long) String.valueOf(id).hashCode()) % 10_000_000_000L);
    }

    private TextView text(String value, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(color);
        return view;
    }

    /** Each configured part sits in its own full-width slot of the page. */
    private View slot(View part) {
        FrameLayout slot = new FrameLayout(this);
        slot.addView(part);
        return slot;
    }
}
