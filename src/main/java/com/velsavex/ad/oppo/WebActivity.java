/*
 * Shows a web page in a WebView, choosing the page by the app's package name prefix.
 */
package com.velsavex.ad.oppo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        WebView wv = findViewById(R.id.wv_webview);
        // Prefixes are tested in order and the first match wins; any other package gets the
        // default page.
        if(this.getPackageName().startsWith("com.ywhy")){
            wv.loadUrl("https://pages.example/xcx/html/ywxy.html");
        }else  if(this.getPackageName().startsWith("com.qhwl")){
            wv.loadUrl("https://pages.example/xcx/html/qhwx.html");
        }else if(this.getPackageName().startsWith("com.jfwx")) {
            wv.loadUrl("https://pages.example/xcx/html/jfwx.html");
        }else {
            wv.loadUrl("https://pages.example/xcx/html/index.html");
        }
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前的webview中跳转到新的url
                view.loadUrl(url);
                // Returning true after loading the URL here keeps every followed link inside this
                // WebView rather than handing it to another app.
                return true;
            }
        });
    }
}
