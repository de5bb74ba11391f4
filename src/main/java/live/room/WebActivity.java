/*
 * Shows a full-screen WebView and loads into it the address passed in the launching intent's url
 * extra.
 */
package live.room;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * A web page: loads the extra {@code url}.
 */
public class WebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
