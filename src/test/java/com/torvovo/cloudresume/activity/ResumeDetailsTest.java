/*
 * Logs in user 1 and checks ResumeActivity's fields, its switch, its once-a-day refresh and its
 * edit button against the store and the preferences. It then follows the logged-out path. The
 * second test keeps its ActivityController so it can pause and resume the same activity after
 * logging in.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.torvovo.cloudresume.AppTest;

/** ResumeActivity: the own resume as the stand-in keeps it, its switch, its daily refresh, and the way to edit it. */
public class ResumeDetailsTest extends AppTest {

	@Test
	public void resumeIsShownSwitchedAndRefreshed() {
		login(1);
		ResumeActivity resume = open(ResumeActivity.class, new Intent());
		assertEquals("张伟/", text(resume, R.id.tv_name));
		assertEquals("（广东深圳）", text(resume, R.id.tv_hometown));
		assertEquals("8000元以上", text(resume, R.id.tv_desired_pay));
		assertEquals("软件工程师", text(resume, R.id.tv_desired_position));
		assertEquals("在职", text(resume, R.id.tv_work_status));
		assertEquals("最后更新时间：2015-06-10 09:00:00", text(resume, R.id.tv_resume_refresh_lasttime));

		// The switch turns the resume off, which is stored as switchStatus 1 for user 1.
		click(resume, R.id.iv_resume_switch);
		assertEquals("云简历已关闭", toast());
		assertEquals("1", store().find("resumes", "uid", 1).text("switchStatus"));

		click(resume, R.id.iv_resume_refresh);
		assertEquals("刷新成功", toast());
		// The first refresh replaces the stored updateTime. A second refresh on the same day is
		// refused.
		assertNotEquals("2015-06-10 09:00:00", store().find("resumes", "uid", 1).text("updateTime"));
		click(resume, R.id.iv_resume_refresh);
		assertEquals("简历一天只能刷一次", toast());

		// Opening the editor passes the flag resumeactivity and also saves realName in the
		// activity_user preferences.
		click(resume, R.id.btn_update);
		Intent edit = shadowOf(resume).getNextStartedActivity();
		assertEquals(UpdateResumeInformationActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("resumeactivity", edit.getStringExtra("flag"));
		assertEquals("张伟", app().getSharedPreferences("com.torvovo.cloudresume.activity_user", 0)
				.getString("realName", null));
	}

	@Test
	public void loggedOutUserIsSentToLogin() {
		// Built with Robolectric.buildActivity rather than open, so the controller stays available
		// for the pause and resume below.
		ActivityController<ResumeActivity> controller = Robolectric.buildActivity(ResumeActivity.class,
				new Intent()).setup();
		ResumeActivity resume = controller.get();
		assertEquals(app().getString(R.string.please_login), toast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(resume).getNextStartedActivity().getComponent().getClassName());
		login(1);
		// Pausing and resuming makes the same activity load again, so the resume appears once the
		// login exists.
		controller.pause().resume();
		settle();
		assertEquals("张伟/", text(resume, R.id.tv_name));
	}
}
