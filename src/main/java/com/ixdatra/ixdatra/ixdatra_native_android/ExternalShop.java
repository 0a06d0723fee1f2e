/*
 * Opens the address passed in the "link" extra inside an in-app WebView, with JavaScript on and a
 * fixed user-agent string. Back, forward, refresh and close buttons drive the same WebView.
 * HelloWebViewClient keeps followed links inside the view and toggles a progress view: it shows
 * the progress view when a link is followed and hides it when a page finishes.
 */
package com.ixdatra.ixdatra.ixdatra_native_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ExternalShop extends AppCompatActivity {

    private WebView webView;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_shop);
        webView = (WebView) findViewById(R.id.activity_external_shop_webview);
        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Force links and redirects to open in the WebView instead of in a browser
        webView.setWebViewClient(new HelloWebViewClient());
        // Replaces the WebView's default user-agent with the literal "Android" for every request
        // this view makes.
        webView.getSettings().setUserAgentString("Android");
        // Load a website
        webView.loadUrl(getIntent().getStringExtra("link"));
        progressView = findViewById(R.id.activity_external_shop_progress);

        findViewById(R.id.activity_external_shop_navbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no history the button does nothing; unlike the system back key, it never
                // closes the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });

        findViewById(R.id.activity_external_shop_navbar_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        findViewById(R.id.activity_external_shop_navbar_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the current page. The progress view stays as it is, because only
                // followed links show it.
                webView.reload();
            }
        });

        findViewById(R.id.activity_external_shop_navbar_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    // Go back in the web history first; close the screen only when there is none
    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }

    /**
     * Shared by all page loads in this WebView, and it reads the activity's progressView field.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The first load from onCreate does not pass through here, so at that point the
            // progress view keeps whatever visibility the layout gives it.
            progressView.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            // Returning true marks the URL as handled here after it is loaded into the same view,
            // so no other app is asked to open it.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, the first one included.
            progressView.setVisibility(View.GONE);
        }
    }
}
