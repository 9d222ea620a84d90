/*
 * Builds its layout in code, with a title text above a WebView that fills the rest of the screen,
 * then loads the url extra with JavaScript enabled. GameApi.showEventWebActivity starts it with
 * both extras filled.
 */
package com.uc108.mobile.api.apimanager;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A page showing the intent's url under its title.
 */
public class EventWebActivity extends Activity {
    private static final String TAG = "EventWebActivity";
    /**
     * Package-private extra keys, shared with GameApi, which puts the values under them when
     * starting this activity.
     */
    static final String EXTRA_URL = "url";
    static final String EXTRA_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra(EXTRA_TITLE));
        root.addView(titleView);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        root.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        Log.d(TAG, "load " + url);
        webView.loadUrl(url);
    }
}
