/*
 * Publishes a job as a logged-in company by typing straight into each field the pickers would
 * fill, then checks the stored jobs row and the charge. Company 1 can pay; company 3 cannot. An
 * empty name is refused before any charge. The intent carries comId 98, but the stored job gets
 * the logged-in company's id.
 */
package com.torvovo.cloudresume.manage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.activity.R;
import com.torvovo.cloudresume.server.Store.Row;

public class PublishJobTest extends AppTest {

	/** The form as the pickers leave it; phone recruiting, so no 集结号 choice is asked for. */
	private PublishJobActivity fill(String name) {
		PublishJobActivity activity = open(PublishJobActivity.class, new Intent().putExtra("comId", "98"));
		type(activity, R.id.et_position_name, name);
		type(activity, R.id.tv_position_type, "软件工程师");
		type(activity, R.id.et_need_people, "3");
		type(activity, R.id.tv_age_range, "20-35");
		type(activity, R.id.tv_sex_requirements, "不限");
		type(activity, R.id.et_working_hours, "9:00-18:00");
		type(activity, R.id.tv_salary_range, "5000元以上");
		type(activity, R.id.tv_academic_requirements, "本科");
		type(activity, R.id.tv_work_experience, "一至三年");
		type(activity, R.id.tv_welfare_office, "双休/交纳社保");
		type(activity, R.id.tv_work_place, "广东省深圳市福田区");
		type(activity, R.id.et_detail_address, "车公庙");
		type(activity, R.id.et_telephone, "0755-88880001");
		// Phone recruiting stores phoneStatus 1 and leaves send empty, as the checks below show.
		type(activity, R.id.tv_recruitment_type, "电话招聘");
		type(activity, R.id.tv_job_profile, "负责安卓客户端开发");
		click(activity, R.id.btn_publish);
		return activity;
	}

	@Test
	public void publishedJobIsStoredAndPaidFor() {
		loginCompany(1);
		int jobs = store().rows("jobs").size();
		PublishJobActivity activity = fill("安卓工程师");
		assertEquals("发布职位成功", toast());
		assertTrue(activity.isFinishing());
		assertEquals(jobs + 1, store().rows("jobs").size());
		Row job = store().find("jobs", "name", "安卓工程师");
		assertEquals("1", job.text("comId"));
		assertEquals("1", job.text("phoneStatus"));
		assertEquals("", job.text("send"));
		// The workplace is the picked region followed by the detail address: 广东省深圳市福田区 plus 车公庙.
		assertEquals("广东省深圳市福田区车公庙", job.text("workplace"));
		// The region and the position type are stored as codes, not as the typed labels.
		assertEquals("19/1902/190202/0401", job.text("province") + "/" + job.text("city") + "/" + job.text("district")
				+ "/" + job.text("categoryId"));
		// A new job starts with auditStatus 0.
		assertEquals("0", job.text("auditStatus"));
		// From a starting balance of 100, 90 means publishing charged 10.
		assertEquals(90, (int) store().get("companies", 1).number("accountBalance"));
	}

	@Test
	public void emptyNameAndLowBalanceAreRefused() {
		loginCompany(3);
		fill("");
		assertEquals("请填写职位名称", toast());
		// Counted after the empty-name attempt, so the comparison covers only the low-balance one.
		int jobs = store().rows("jobs").size();
		fill("普工");
		assertEquals("发布职位失败，余额不足，请到个人中心充值", toast());
		assertEquals(jobs, store().rows("jobs").size());
	}
}
