/*
 * Shows the user agreement screen: loads its layout and sets the shared header to the agreement
 * title string.
 */
package com.torvovo.cloudresume.activity;

import android.os.Bundle;
import android.widget.TextView;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

	private TextView tv_header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.agreement));
	}
}
