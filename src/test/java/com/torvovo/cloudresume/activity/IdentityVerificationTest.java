/*
 * Fills in a name and an ID number and supplies the two cropped photos, then submits. The photos
 * are delivered by calling onActivityResult directly with the activity's PHOTORESULT1 and
 * PHOTORESULT2 request codes. With both photos the number is stored, and the activity returns
 * RESULT_OK with identityFlag "0". Missing photos are refused one at a time, the handheld photo
 * first.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class IdentityVerificationTest extends AppTest {

	private IdentityVerificationActivity openFilledIn() {
		// The userId extra is the string "1", sent with the flag "passiveness".
		IdentityVerificationActivity activity = open(IdentityVerificationActivity.class,
				new Intent().putExtra("userId", "1").putExtra("flag", "passiveness"));
		type(activity, R.id.et_name, "张伟");
		type(activity, R.id.et_id, "440301199005010011");
		return activity;
	}

	/** The cropper's answer: the 200x200 picture in the "data" extra. */
	private static Intent cropped() {
		// A blank 200x200 ARGB_8888 bitmap is enough to fill a photo slot.
		return new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void nameNumberAndTwoPhotosAreSubmitted() {
		IdentityVerificationActivity activity = openFilledIn();
		// Calling onActivityResult directly skips the camera and crop screens; each request code
		// fills one photo slot.
		activity.onActivityResult(IdentityVerificationActivity.PHOTORESULT1, Activity.RESULT_OK, cropped());
		activity.onActivityResult(IdentityVerificationActivity.PHOTORESULT2, Activity.RESULT_OK, cropped());
		click(activity, R.id.btn_commit);
		assertEquals("提交信息成功", toast());
		assertEquals("440301199005010011", store().get("users", 1).text("identityNo"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("0", shadowOf(activity).getResultIntent().getStringExtra("identityFlag"));
	}

	@Test
	public void photosAreRequired() {
		IdentityVerificationActivity activity = openFilledIn();
		click(activity, R.id.btn_commit);
		assertEquals("请上传手持身份证照片", toast());
		// Only PHOTORESULT1 has been given, so the toast moves on to the front photo; PHOTORESULT1
		// is therefore the handheld picture.
		activity.onActivityResult(IdentityVerificationActivity.PHOTORESULT1, Activity.RESULT_OK, cropped());
		click(activity, R.id.btn_commit);
		assertEquals("请上传身份证正面照", toast());
		// Neither refused submit writes the number, so identityNo stays empty.
		assertEquals("", store().get("users", 1).text("identityNo"));
	}
}
