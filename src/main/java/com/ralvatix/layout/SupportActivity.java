/*
 * Shows the customer-center web page for the current user in a full-screen WebView. The URL is
 * built from the platform base URL, the game key and the user's platformUID. If RALVATIX has no
 * user, nothing is loaded. The page's script can call Android.close() to finish the activity, and
 * the back key steps through the web history before it closes the screen.
 */
package com.ralvatix.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvatix.R;
import com.ralvatix.core.GPUser;
import com.ralvatix.interfaces.GPLog;
import com.ralvatix.interfaces.RALVATIX;

public class SupportActivity extends Activity {

	
	private WebView webviewMain;
	private String url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_support);
		
		initControls();
		
		loadWebview();
	}
	
	@Override
	public void onBackPressed() {
		// The back key walks back through pages visited inside the WebView and finishes the
		// activity only when there is no earlier page.
		if(webviewMain != null && webviewMain.canGoBack())
			webviewMain.goBack();
		else
			finish();
	}
	
	/**
	 * Exposed to page script under the name "Android". WebView calls JavascriptInterface methods
	 * on a background thread, which is why finish is posted to the UI thread.
	 */
	private class AndroidWebviewBridge {
        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	GPLog.pushLog("close");
                    finish();
                }
            });
        }
    }
	
	private void initControls() {
		
	}
	
	protected void loadWebview() {
		GPUser user = RALVATIX.getUser();
		if(user != null) {
			String host = RALVATIX.getPlatformBaseUrl();
			url = String.format("%s%spGameIdx=%s&pUserKey=%s", 
						host, "/Service/CSCenter/menu.aspx?", 
						RALVATIX.getGameKey(), user.platformUID);
			
			webviewMain = findViewById(R.id.webview_support);
			if(webviewMain != null) {
				// onCreate already runs on the UI thread, so this runnable executes immediately
				// rather than later.
				runOnUiThread(new Runnable() {
		    		@SuppressLint({ "NewApi", "JavascriptInterface" })
		    		@Override
		    		public void run() {
		    			webviewMain.setVisibility(View.VISIBLE);
		    			webviewMain.setBackgroundColor(Color.WHITE);
		    			
		    			webviewMain.addJavascriptInterface(new AndroidWebviewBridge(), "Android");
		    			
		    	        // With a wide viewport enabled, an initial scale of 1 lets the WebView
		    	        // zoom out to fit the page width.
		    	        webviewMain.setInitialScale(1);
		    			webviewMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		    			webviewMain.getSettings().setAppCacheEnabled(false);
		    			webviewMain.getSettings().setJavaScriptEnabled(true);
		    			webviewMain.getSettings().setUseWideViewPort(true);
		    			webviewMain.loadUrl(url);
		    			
		    			webviewMain.setWebViewClient(new WebViewClient() {
		    	    		public void onPageStarted(WebView view, String url) {
		    	    			
		    	    		}
		    	    		
		    	    		@Override
		    	    		public void onPageFinished(WebView view, String url) {
		    	    			GPLog.pushLog("url : " + url);
		    	    		}
		    	    	});
		    		}
		    	});
				
				// Page alerts are logged and confirmed straight away, so no dialog is ever shown
				// to the user.
				webviewMain.setWebChromeClient(new WebChromeClient() {
				    @Override
				    public boolean onJsAlert(WebView view, String url, String message, JsResult r) {
				        GPLog.pushLog("[onJsAlert] view : " + view + " url : " + url + " message : " + message + " result : " + r);
						r.confirm();
				        return true;
				    }
				});
			}
		}
	}
}
