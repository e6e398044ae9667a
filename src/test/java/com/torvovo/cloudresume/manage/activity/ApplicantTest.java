/*
 * Tests the company side of applications. The tests cover opening an applicant, paying from the
 * company balance to invite him and sending the invitation push, and the low-balance path to
 * recharging. They also cover an interview notice built from a picked date and time, and the HR
 * agency's filtered applications list. openApplicant logs the company in and passes user 1, job 1
 * and the company as entities, with applyStatus 0. payToInvite taps invite and confirms the popup.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.entity.Company;
import com.torvovo.cloudresume.entity.Job;
import com.torvovo.cloudresume.entity.User;
import com.torvovo.cloudresume.server.Store.Row;

public class ApplicantTest extends AppTest {

	/** The applicant (user 1) to a job of the company, as the applications list passes him. */
	private ApplicantActivity openApplicant(int comId) {
		loginCompany(comId);
		// Each entity is built from its store row, so the screen sees the same data the store
		// holds.
		return open(ApplicantActivity.class, new Intent()
				.putExtra("user", entity(store().get("users", 1), User.class))
				.putExtra("job", entity(store().get("jobs", 1), Job.class))
				.putExtra("company", entity(store().get("companies", comId), Company.class))
				.putExtra("applyStatus", 0));
	}

	/** Taps 邀请面试 and confirms paying for the contact. */
	private void payToInvite(ApplicantActivity activity) {
		click(activity, R.id.interview_btn);
		click(latestPopup().findViewById(R.id.tv_positive));
	}

	@Test
	public void applicantIsPaidForAndInvited() {
		Row own = store().insert("applications", new Row().with("uid", 1).with("jobId", 1).with("applyStatus", 0));
		Row other = store().insert("applications", new Row().with("uid", 1).with("jobId", 3).with("applyStatus", 0));
		ApplicantActivity applicant = openApplicant(1);
		// Opening the applicant moves only the application to job 1 to status 1, while the one to
		// job 3 stays at 0.
		assertEquals("1/0", own.text("applyStatus") + "/" + other.text("applyStatus"));
		assertEquals("张伟", text(applicant, R.id.cloud_name));
		assertEquals("13800000***", text(applicant, R.id.cloud_phone));
		payToInvite(applicant);
		assertEquals("支付成功", toast());
		// Company 1's balance reads 97 after the purchase, and one boughtResumes row records it.
		assertEquals(97, (int) store().get("companies", 1).number("accountBalance"));
		assertEquals(1, store().where("boughtResumes", "buyerId", 1).size());
		Intent next = shadowOf(applicant).getNextStartedActivity();
		assertEquals(InvitationActivity.class.getName(), next.getComponent().getClassName());

		// Counts the pushes already sent to the applicant's phone, so the check below expects
		// exactly one more whatever was there before.
		int pushed = store().where("pushMessages", "msgTo", "13800000001").size();
		InvitationActivity invitation = open(InvitationActivity.class, next);
		assertEquals("深圳市南山区科技园", text(invitation, R.id.editaddress));
		// The address comes prefilled, so only the time is typed.
		type(invitation, R.id.edittime, "2030-7-1");
		click(invitation, R.id.applyjobs);
		assertEquals("推送成功", toast());
		assertEquals(pushed + 1, store().where("pushMessages", "msgTo", "13800000001").size());
	}

	@Test
	public void lowBalanceSendsTheCompanyToRecharge() {
		ApplicantActivity applicant = openApplicant(3);
		payToInvite(applicant);
		// The failed payment starts CompanyManageActivity on tab 2 and writes no boughtResumes row
		// for company 3.
		assertEquals("支付失败，米粒不足请先充值", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(applicant).getNextStartedActivity();
		assertEquals(CompanyManageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("tabSelection", 0));
		assertEquals(0, store().where("boughtResumes", "buyerId", 3).size());
	}

	@Test
	public void interviewNoticeSendsThePickedTime() {
		loginCompany(1);
		NotificationDetailActivity notice = open(NotificationDetailActivity.class, new Intent()
				.putExtra("comName", "深圳云端科技有限公司").putExtra("comId", 1).putExtra("jobId", 2)
				.putExtra("jobName", "网页设计师").putExtra("userName", "13800000001").putExtra("userId", 1));
		// A bare ACTION_DOWN on the time row opens the date and time dialog.
		notice.findViewById(R.id.tr_time).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(2030, 6, 1);
		((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentHour(9);
		((TimePicker) picker.findViewById(R.id.time_picker)).setCurrentMinute(30);
		// Confirms year 2030, month index 6, day 1, at 9:30. DatePicker months count from 0, so
		// index 6 is July, and the message shows the time as 2030-07-01 09:30:00.
		click(picker.getButton(AlertDialog.BUTTON_POSITIVE));
		type(notice, R.id.edit_address, "科技园");
		click(notice, R.id.notice_save);
		// The message joins company, job, formatted time and the typed address. It is found by
		// contentId, which is job id 2 as text.
		assertEquals("深圳云端科技有限公司邀请您面试网页设计师，时间：2030-07-01 09:30:00，地点：科技园",
				store().find("pushMessages", "contentId", "2").text("msgContent"));
	}

	@Test
	public void invitationNeedsATime() {
		ApplicantActivity applicant = openApplicant(1);
		payToInvite(applicant);
		InvitationActivity invitation = open(InvitationActivity.class, shadowOf(applicant).getNextStartedActivity());
		// With no time typed, the invitation is refused with a prompt.
		click(invitation, R.id.applyjobs);
		assertEquals("请输入面试时间", toast());
	}

	/** The logged-in HR agency's applications list: each row names its company, and a company filter holds for the next page. */
	@Test
	public void hrApplicationsNameTheirCompanyAndKeepTheFilterOnLoadMore() {
		loginCompany(5);
		// Giving job 4 hrId 5 puts it into the agency's list as well.
		store().get("jobs", 4).put("hrId", 5);
		// Adds eleven applications for each of jobs 4 and 3. After filtering by company 3, loading
		// more must leave exactly 11 rows, all from that company.
		for (int job : new int[] { 4, 3 }) {
			for (int i = 0; i < 11; i++) {
				store().insert("applications", new Row().with("uid", 1).with("jobId", job).with("applyTime", "2015-06-20 10:00:00"));
			}
		}
		CompanyMessageFragment applications = new CompanyMessageFragment();
		ListView list = showFragment(applications).findViewById(R.id.list_hrapply);
		assertEquals("北京智联软件有限公司", text(row(list, 1), R.id.company));
		// Simulates the company picker returning company 3 by name and by id string. settle() lets
		// the refreshed list arrive before the next page is requested.
		applications.onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra("result", "深圳快捷物流有限公司").putExtra("comid", "3"));
		settle();
		applications.onLoadMore();
		settle();
		// A count of 11, with the last row naming company 3, shows the filter still applied to the
		// next page.
		assertEquals(11, count(list));
		assertEquals("深圳快捷物流有限公司", text(row(list, 11), R.id.company));
	}
}
