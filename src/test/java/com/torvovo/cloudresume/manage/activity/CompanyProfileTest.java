/*
 * Edits company 1's profile from the management center tab. The helper checks what the tab shows,
 * taps 编辑资料 and returns the intent it started, which each test then opens as the edit form. Saving
 * writes the companies row and broadcasts CompanyInfoChanged. A too-short contact or a name held
 * by another company is refused. A new licence picture makes the center show 待审核.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;

public class CompanyProfileTest extends AppTest {

	/** The 中心 tab shows the company; its 编辑资料 opens the profile form with it. */
	private Intent editFromCenter() {
		loginCompany(1);
		CompanyManageActivity manage = open(CompanyManageActivity.class, new Intent().putExtra("tabSelection", 2));
		assertEquals("深圳云端科技有限公司", text(manage, R.id.tv_company_name));
		assertEquals("已认证", text(manage, R.id.tv_company_authentication));
		// The balance of 100 shown here is the starting amount that the applicant and job tests
		// subtract from.
		assertEquals("米粒数：100", text(manage, R.id.tv_company_account));
		click(manage, R.id.tv_update);
		Intent edit = shadowOf(manage).getNextStartedActivity();
		assertEquals(UpdateCompanyManageActivity.class.getName(), edit.getComponent().getClassName());
		return edit;
	}

	@Test
	public void changedProfileIsSavedAndAnnounced() {
		UpdateCompanyManageActivity activity = open(UpdateCompanyManageActivity.class, editFromCenter());
		assertEquals("陈经理", text(activity, R.id.et_linkman));
		type(activity, R.id.et_com_name, "深圳云端网络有限公司");
		type(activity, R.id.et_linkman, "李经理");
		click(activity, R.id.btn_save);
		assertEquals("修改资料成功", toast());
		assertTrue(activity.isFinishing());
		assertEquals("深圳云端网络有限公司", store().get("companies", 1).text("name"));
		assertEquals("李经理", store().get("companies", 1).text("linkman"));
		assertTrue(shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "CompanyInfoChanged".equals(i.getAction())));
	}

	@Test
	public void takenNameAndShortContactAreRefused() {
		UpdateCompanyManageActivity activity = open(UpdateCompanyManageActivity.class, editFromCenter());
		type(activity, R.id.et_linkman, "李");
		click(activity, R.id.btn_save);
		// The company name is still its own at this point, so only the contact length can fail.
		assertEquals("请控制联系人在2~8个字符之间", toast());
		type(activity, R.id.et_linkman, "李经理");
		type(activity, R.id.et_com_name, "北京智联软件有限公司");
		click(activity, R.id.btn_save);
		// The name already belongs to another company, so the save is refused and the stored name
		// is unchanged.
		assertEquals("修改资料失败，公司名被占用", toast());
		assertEquals("深圳云端科技有限公司", store().get("companies", 1).text("name"));
	}

	@Test
	public void newLicenceAwaitsReview() {
		UpdateCompanyManageActivity activity = open(UpdateCompanyManageActivity.class, editFromCenter());
		click(activity, R.id.tr_auto);
		UpdateAuthTypeActivity auth = openStarted(UpdateAuthTypeActivity.class, activity);
		click(auth, R.id.ll_authType);
		// The picture is handed over by calling onActivityResult directly, with PHOTORESULT1 and a
		// 200 by 200 bitmap under the data extra.
		auth.onActivityResult(UpdateAuthTypeActivity.PHOTORESULT1, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		click(auth, R.id.tv_text);
		returnResult(auth, activity);
		click(activity, R.id.btn_save);
		// A new management screen is opened to read the status after saving; 已认证 has become 待审核.
		CompanyManageActivity manage = open(CompanyManageActivity.class, new Intent().putExtra("tabSelection", 2));
		assertEquals("待审核", text(manage, R.id.tv_company_authentication));
	}
}
