// Stand-in for the one-key sign-in SDK (a sign-in service with the carrier's network check, not
// rebuilt). loginAuth opens AuthPageActivity, which lays out the configured page and reports its
// events; with the agreement box checked its login button answers 6000 with a fresh token.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.content.Intent;

public class JVerificationInterface {
    static JVerifyUIConfig config = new JVerifyUIConfig.Builder().build();
    static VerifyListener verifyListener;
    static AuthPageEventListener eventListener;
    static AuthPageActivity page;

    public static void setCustomUIWithConfig(JVerifyUIConfig uiConfig) {
        config = uiConfig;
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener,
                                 AuthPageEventListener pageListener) {
        verifyListener = listener;
        eventListener = pageListener;
        context.startActivity(new Intent(context, AuthPageActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void dismissLoginAuthActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    static void event(int code, String message) {
        if (eventListener != null) {
            eventListener.onEvent(code, message);
        }
    }
}
