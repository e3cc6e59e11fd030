/*
 * Reads the url and title extras once in onCreate; a missing title falls back to 帮助, so subclasses
 * put their extras in before they call super.
 */
package com.fz.alarmer.Setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fz.alarmer.Main.BaseAppCompatActivity;
import com.fz.alarmer.R;

/**
 * Shows a web page: "url" with "title", or the app's help page when no url is given.
 */
public class WebBrowserActivity extends BaseAppCompatActivity {
	static final String HELP_URL = "http://www.alarm-share.example:37809/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webbrowser);
		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		getSupportActionBar().setTitle(title == null ? "帮助" : title);
		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url == null ? HELP_URL : url);
	}
}
