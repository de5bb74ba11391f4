// Stand-in for the one-key sign-in SDK (a sign-in service, not rebuilt; see JVerificationInterface).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.view.View;

public interface JVerifyUIClickCallback {
    void onClicked(Context context, View view);
}
