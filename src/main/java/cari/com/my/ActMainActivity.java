package cari.com.my;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebViewClient;

/**
 * In-app browser: shows the page of the "url" extra in a CustomWebView, following its links in
 * place.
 */
public class ActMainActivity extends AppCompatActivity {
    CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new CustomWebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
