/*
 * Shows a product web page whose address comes from UrlConfig. The back key steps through the
 * WebView's history before closing the screen, and the WebView is hidden and destroyed when the
 * activity is destroyed.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.UrlConfig;

/**
 * 其他产品：显示产品介绍网页
 */
public class OtherProductsActivity extends BaseFragmentActivity {
    private WebView mWebView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, OtherProductsActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_products);

        findViewById(R.id.imgv_back).setOnClickListener(v -> finish());
        mWebView = findViewById(R.id.webv_other_products);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // links to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(UrlConfig.getOtherProductsUrl());
    }

    @Override
    public void onBackPressed() {
        // When the page has history, back goes to the previous page; only once there is none does
        // back close the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
