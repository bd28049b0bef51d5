package com.albetra;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the EXTRA_URI extra under the title in EXTRA_TITLE.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		setTitle(getIntent().getStringExtra("EXTRA_TITLE"));
		
		WebView webView = (WebView) findViewById(R.id.webview);
		// With a client set, links and redirects load here instead of in the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("EXTRA_URI"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case android.R.id.home :
			onBackPressed();
			handled = true;
			break;

		default :
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

}
