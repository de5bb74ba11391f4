// Stand-in for the one-key sign-in SDK (a sign-in service, not rebuilt; see JVerificationInterface).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int code, String message);
}
