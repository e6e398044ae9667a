/*
 * Shares the app through OnekeyShare. onCreate starts a thread that writes the bundled share
 * picture as a JPEG into the share library's cache folder. The share button builds the title,
 * text, links and image, using that file as both the image path and the file path. If writing
 * fails, the path is set to null and sharing goes on without it.
 */
package com.torvovo.cloudresume.activity;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 分享应用
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_header;
	private Button btn_share;
	// 分享
	private static String TEST_IMAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_header.setText(getString(R.string.share));
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		new Thread() {
			// 生成分享用图片
			@Override
			public void run() {
				initImagePath();
			}
		}.start();
	}

	private void initImagePath() {
		try {
			String cachePath = cn.sharesdk.framework.utils.R.getCachePath(this, null);
			TEST_IMAGE = cachePath + "/share_picture.jpg";
			File file = new File(TEST_IMAGE);
			// An existing file is kept as it is, so the picture is written only when the cache has
			// none.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.share_picture);
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 asks for the highest JPEG quality.
				pic.compress(CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			showShare();
			break;
		default:
			break;
		}
	}

	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share_title));
		oks.setTitleUrl("http://www.resume-host.example/");
		oks.setText(getString(R.string.share_text));
		oks.setImagePath(TEST_IMAGE);
		oks.setImageUrl("http://img.resume-host.example/upload/pic_share.jpg");
		oks.setUrl("http://www.resume-host.example/");
		oks.setFilePath(TEST_IMAGE);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://www.resume-host.example/");
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 启动分享GUI
		oks.show(this);
	}
}
