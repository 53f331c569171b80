package com.ralvatix.layout;

import android.webkit.WebView;

import com.ralvatix.R;

/**
 * Shows the page given in the "url" extra, such as a terms page, in the support screen's web view.
 */
public class CommonWebActivity extends SupportActivity {

	@Override
	protected void loadWebview() {
		WebView webview = findViewById(R.id.webview_support);
		// If the layout has no such web view, nothing is loaded and no error is raised.
		if(webview != null)
			webview.loadUrl(getIntent().getStringExtra("url"));
	}
}
