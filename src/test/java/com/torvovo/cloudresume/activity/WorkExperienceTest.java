/*
 * Walks user 1's work-experience list, which starts with one row. An entry is added through the
 * add screen, with its start date set by calling the date dialog's listener directly. The first
 * row's arrow then deletes an entry. The second case checks that company and start time are
 * demanded in that order and that nothing is written.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.torvovo.cloudresume.AppTest;

/** The work experience list: shown from the stand-in, one added, one deleted. */
public class WorkExperienceTest extends AppTest {

	@Test
	public void experienceIsAddedAndDeleted() {
		WorkExperienceListActivity list = open(WorkExperienceListActivity.class, new Intent().putExtra("userId", 1));
		ListView rows = list.findViewById(R.id.list_work_experience);
		assertEquals(1, rows.getAdapter().getCount());

		click(list, R.id.btn_add_work_experience);
		AddWorkExperienceActivity add = openStarted(AddWorkExperienceActivity.class, list);
		type(add, R.id.et_company_name, "深圳云端科技有限公司");
		type(add, R.id.et_jobs, "测试工程师");
		type(add, R.id.et_job_desc, "负责测试");
		click(add, R.id.tr_start_time);
		// The listener is called directly with month 2. DatePicker months are zero-based, so the
		// field shows 2011-3-1.
		Shadows.shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback()
				.onDateSet(null, 2011, 2, 1);
		assertEquals("2011-3-1", text(add, R.id.tv_start_time));
		click(add, R.id.btn_save);
		assertEquals("保存成功", toast());
		// With no end time chosen the saved endTime is 至今, and the new entry is the second row for
		// this user.
		assertEquals("至今", store().where("workExperiences", "uid", 1).get(1).text("endTime"));
		returnResult(add, list);
		assertEquals(2, rows.getAdapter().getCount());

		// The delete starts from the arrow in a freshly built view for row 0. Afterwards the
		// remaining entry is the added 测试工程师 one, which shows that the original first entry is the
		// one removed.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.iv_arrow).performClick();
		settle();
		assertEquals("删除成功", toast());
		assertEquals("测试工程师", store().where("workExperiences", "uid", 1).get(0).text("job"));
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void companyAndStartAreRequired() {
		AddWorkExperienceActivity add = open(AddWorkExperienceActivity.class, new Intent().putExtra("userId", 1));
		click(add, R.id.btn_save);
		assertEquals("请输入工作企业", toast());
		type(add, R.id.et_company_name, "深圳云端科技有限公司");
		click(add, R.id.btn_save);
		assertEquals("请选择起始时间", toast());
		// Neither refusal closed the form or added a row beyond the single existing one.
		assertTrue(!add.isFinishing() && store().where("workExperiences", "uid", 1).size() == 1);
	}
}
