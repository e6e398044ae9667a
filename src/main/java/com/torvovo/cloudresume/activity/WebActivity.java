/*
 * Shows a web page inside the app: the header extra becomes the title, and the linkUrl extra is
 * loaded in a WebView with JavaScript enabled.
 */
package com.torvovo.cloudresume.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页界面：标题 header，地址 linkUrl
 */
public class WebActivity extends BaseActivity {

	private TextView tv_header;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		tv_header = (TextView) findViewById(R.id.tv_header);
		// Both extras are read from the starting intent, and neither is checked.
		tv_header.setText(getIntent().getStringExtra("header"));
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 在本页面内打开链接
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("linkUrl"));
	}
}
