/*
 * Shows one page: a WebView built in code fills the whole content view and loads the starting
 * intent's data string as its URL.
 */
package com.garnolia.brainlib.core_android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The in-app browser started by Core.openUrl. It shows the intent's data URL.
 */
public class WebViewActivity extends Activity {
    @Override protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        WebView webView = new WebView( this );
        setContentView( webView );
        webView.loadUrl( getIntent( ).getDataString( ) );
    }
}
