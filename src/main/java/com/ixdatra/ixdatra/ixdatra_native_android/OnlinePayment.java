package com.ixdatra.ixdatra.ixdatra_native_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import helper.SharedPreferencesManager;

import java.util.ArrayList;

public class OnlinePayment extends Activity {

    private WebView webView;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_payment);

        webView = (WebView) findViewById(R.id.activity_online_payment_webview);

        webView.getSettings().setJavaScriptEnabled(true);

        progressView = findViewById(R.id.activity_online_payment_progress);

        webView.getSettings().setUserAgentString("Android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("sseess(*&(*&   ****   " + url);
                progressView.setVisibility(View.VISIBLE);

                if (url.contains("tagmond://")) {
                    String status = url.split("=")[1];
                    if (status.substring(0, 2).equals("OK")) {
                        SharedPreferencesManager.setCartProducts(new ArrayList<>());
                        Intent intent = new Intent(OnlinePayment.this, PaymentCompleteActivity.class);
                        // The total is forwarded from this screen's own intent, defaulting to 0.
                        intent.putExtra("total", getIntent().getIntExtra("total", 0));
                        intent.putExtra("refid", url.split("refid=")[1]);
                        startActivity(intent);
                        setResult(200);
                        finish();
                    } else if (status.equals("CLOSE")) {
                        setResult(404);
                        finish();
                    } else {
                        // Any status that neither starts with "OK" nor equals "CLOSE" opens the
                        // failure screen before returning 404.
                        startActivity(new Intent(OnlinePayment.this, PaymentFailedActivity.class));
                        setResult(404);
                        finish();
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressView.setVisibility(View.GONE);
                System.out.println("****   " + url);
            }
        });

        webView.loadUrl(getIntent().getStringExtra("link"));

    }
}
