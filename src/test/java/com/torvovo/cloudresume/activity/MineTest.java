/*
 * Opens MainActivity's Mine tab and checks it both logged out and logged in. When logged out,
 * layout_more asks for a login and starts LoginActivity. After a login on the real login screen,
 * the tab shows the user name, the resume switch and the view count, and layout_more opens
 * UserCenterActivity. Choosing an avatar from the album runs pick, crop and upload through shadow
 * results. The stored path, the userPhoto preference and the image loader are then checked.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvovo.cloudresume.AppTest;

/** The Mine tab of MainActivity. */
public class MineTest extends AppTest {

	/**
	 * The tab is switched by clicking layout_mine; its views are then read from main itself.
	 */
	private MainActivity mine() {
		MainActivity main = open(MainActivity.class, new Intent());
		click(main, R.id.layout_mine);
		return main;
	}

	/** Logs in on the login screen, which keeps what the tab shows (switch status, views) in the preferences. */
	private void logInOnTheLoginScreen() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.resume_name, "13800000001");
		type(login, R.id.resume_password, "123456");
		click(login, R.id.btn_login);
	}

	@Test
	public void loggedOutAsksToLogIn() {
		MainActivity main = mine();
		click(main, R.id.layout_more);
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInShowsTheUser() {
		logInOnTheLoginScreen();
		MainActivity main = mine();
		assertEquals("13800000001", text(main, R.id.tv_name));
		assertEquals("开启中", text(main, R.id.tv_resume_switch));
		// 已被3家公司查看 reports that three companies have viewed the resume.
		assertEquals("已被3家公司查看", text(main, R.id.tv_looknum));
		click(main, R.id.layout_more);
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void avatarFromTheAlbumIsUploaded() {
		logInOnTheLoginScreen();
		MainActivity main = mine();
		click(main, R.id.iv_avatar);
		latestPopup().findViewById(R.id.tv_album).performClick();
		ShadowActivity shadow = shadowOf(main);
		// Clicking tv_album starts a picker for a result, and answering it with a content URI is
		// what starts the crop.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// The crop returns its picture as the "data" bitmap, and the upload finishes once settle
		// is called.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		settle();
		assertEquals("上传成功", toast());
		// The file is stored under user 1's photo path with the name user_head1.jpg.
		assertNotNull(store().find("files", "path", "upload/user/1/photo/user_head1.jpg"));
		String url = main.getSharedPreferences("com.torvovo.cloudresume.activity_user", 0).getString("userPhoto", "");
		assertEquals("http://img.resume-host.example/upload/user/1/photo/user_head1.jpg", url);
		// Both the stored URL and that URL behind a further host prefix must load through
		// ImageLoader.
		assertNotNull(ImageLoader.getInstance().loadImageSync(url));
		assertNotNull(ImageLoader.getInstance().loadImageSync("http://img.photos.example/" + url));
	}
}
