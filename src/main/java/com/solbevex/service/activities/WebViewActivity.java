/*
 * Shows the page whose URL arrives in the "link" intent extra, in a WebView with JavaScript
 * enabled, and closes when the back button is pressed.
 */
package com.solbevex.service.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.solbevex.service.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = findViewById(R.id.wvInfo);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient keeps opened links inside this WebView; both overrides only call
        // through to the default behaviour.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("link"));
        findViewById(R.id.ivBack).setOnClickListener(view -> finish());
    }
}
