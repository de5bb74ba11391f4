// Stand-in for the one-key sign-in SDK (a sign-in service, not rebuilt; see JVerificationInterface).
package cn.jiguang.verifysdk.api;

public class PrivacyBean {
    final String name;
    final String url;
    final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }
}
