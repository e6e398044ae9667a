/*
 * Opens each remaining resume screen with the extras its caller would pass, performs its one
 * action, and checks the toast, the stored row, the preferences or the result intent. Several
 * tests also open a screen with too few extras to show that it finishes at once.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** The other resume screens open with their callers' extras and do their one job. */
public class ResumeScreensTest extends AppTest {

	@Test
	public void registerResumeShowsTheRedPacketAndChecksTheName() {
		UpdateResumeRegisterActivity register = open(UpdateResumeRegisterActivity.class, new Intent()
				.putExtra("userId", 3).putExtra("phone", "13800000003").putExtra("registerAmount", "5"));
		// The registerAmount of 5 is placed into the tip text.
		assertEquals("首次注册并填写完整简历即可获得5元红包", text(register, R.id.tv_first_update_resume_tips));
		assertEquals("13800000003", text(register, R.id.phone));
		click(register, R.id.btn_save);
		assertEquals("请输入真实姓名", toast());
		// Opened with only userId, the screen finishes at once.
		assertTrue(open(UpdateResumeRegisterActivity.class, new Intent().putExtra("userId", 3)).isFinishing());
	}

	@Test
	public void workInformationIsLoadedAndSaved() {
		UpdateWorkInformationActivity work = open(UpdateWorkInformationActivity.class, new Intent().putExtra("userId", 1));
		assertEquals("3年Android开发", text(work, R.id.resume_experience));
		assertEquals("现在处在工作阶段，想换个工作环境", text(work, R.id.resume_work_status));
		click(work, R.id.tr_work_status);
		ChooseActivity status = openStarted(ChooseActivity.class, work);
		pick(status.findViewById(R.id.list_choose), "目前暂无跳槽打算");
		returnResult(status, work);
		click(work, R.id.btn_save);
		assertEquals("修改资料成功", toast());
		// The chosen status is saved as currentState 2 in user 1's resume row.
		assertEquals("2", store().find("resumes", "uid", 1).text("currentState"));
	}

	@Test
	public void oldRegistrationPassesTheBasicsOnAndWantsAnAvatar() {
		Intent account = new Intent().putExtra("userName", "13800000009").putExtra("userPsw", "123456")
				.putExtra("recommended", "").putExtra("phone", "13800000009");
		// new Intent(account) gives each screen its own copy of the account extras, so adding name
		// for the work screen leaves account itself unchanged.
		WriteBaseInformationActivity base = open(WriteBaseInformationActivity.class, new Intent(account));
		click(base, R.id.btn_save);
		// The base screen first asks for a name. The work screen, once given a name, asks next for
		// an avatar.
		assertEquals("请填写您的姓名", toast());
		WriteWorkInformationActivity work = open(WriteWorkInformationActivity.class, new Intent(account).putExtra("name", "王五"));
		click(work, R.id.btn_save);
		assertEquals("请上传您的头像", toast());
		// With no extras at all, the work screen finishes.
		assertTrue(open(WriteWorkInformationActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void requirementAndAuthenticationAnswerTheirCallers() {
		WorkRequirementActivity requirement = open(WorkRequirementActivity.class, new Intent());
		type(requirement, R.id.et_requirement, " 双休 ");
		// The counter counts the text as typed, spaces included, so " 双休 " reads 4/200, while the
		// result is trimmed to 双休.
		assertEquals("4/200", text(requirement, R.id.tv_requirement_length));
		click(requirement, R.id.layout_text);
		assertEquals("双休", shadowOf(requirement).getResultIntent().getStringExtra("result"));

		UpdateAuthTypeWithReristerActivity auth = open(UpdateAuthTypeWithReristerActivity.class, new Intent());
		click(auth, R.id.ll_authType);
		// After ll_authType is clicked, onActivityResult is called directly for PHOTORESULT1 with
		// null data. The licence is still missing, so tv_text refuses.
		auth.onActivityResult(UpdateAuthTypeWithReristerActivity.PHOTORESULT1, Activity.RESULT_OK, null);
		click(auth, R.id.tv_text);
		assertEquals("请上传营业执照", toast());
		click(auth, R.id.tv_no_authType);
		// Skipping answers 暂不认证 with an empty licence.
		assertEquals("暂不认证", shadowOf(auth).getResultIntent().getStringExtra("authType"));
		assertEquals("", shadowOf(auth).getResultIntent().getStringExtra("licence"));
	}

	@Test
	public void areaIsStoredAsTheLocation() {
		// CityID picks the city whose districts are listed. Picking a district saves it as
		// location and finishes the screen.
		AreasActivity areas = open(AreasActivity.class, new Intent().putExtra("CityID", "1902"));
		assertEquals("选择地区", text(areas, R.id.tv_header));
		pick(areas.findViewById(R.id.list_city), "南山区");
		assertEquals("南山区", app().getSharedPreferences("com.torvovo.cloudresume.activity_temp", 0)
				.getString("location", null));
		assertTrue(areas.isFinishing());
	}
}
