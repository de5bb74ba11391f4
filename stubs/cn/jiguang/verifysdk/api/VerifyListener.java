// Stand-in for the one-key sign-in SDK (a sign-in service, not rebuilt; see JVerificationInterface).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
