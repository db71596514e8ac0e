/*
 * Shows a web page inside the app. It reads the "title" and "webviewUrl" extras from the starting
 * intent, puts the title in the toolbar and loads the URL in the layout's WebView.
 */
package com.mivotix.flypost.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivotix.flypost.R;
import com.mivotix.flypost.Utli.Tools;

/**
 * Shows the page in "webviewUrl" with "title" in the toolbar.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.AppTheme(this);
        Tools.hideSystemUI(this);
        setContentView(R.layout.activity_web_view);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getIntent().getStringExtra("title"));
        // Back finishes the screen; it does not step back through the WebView's own history.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        WebView webView = findViewById(R.id.webview);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webviewUrl"));
    }
}
