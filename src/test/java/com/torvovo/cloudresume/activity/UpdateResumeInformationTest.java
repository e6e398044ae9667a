/*
 * Covers the resume editing screen for user 1. Values load into the form, and each picker screen
 * is opened from a row tap, given a choice and its result returned. Saving is then checked against
 * the resumes row. A missing photo2 blocks saving, so the tests put one into the row before
 * opening the form. The desired workplace path is nested: that screen opens its own city picker
 * before returning to the form.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

/** Editing the resume: fields loaded from the stand-in, values picked through the pickers, saved to the store. */
public class UpdateResumeInformationTest extends AppTest {

	/**
	 * Every case opens the form with the same user and flag extras and reads the resume afresh.
	 * Rows changed in the store before this call therefore show up in the form.
	 */
	private UpdateResumeInformationActivity openResume() {
		return open(UpdateResumeInformationActivity.class,
				new Intent().putExtra("userId", 1).putExtra("flag", "workdetailnewactivity"));
	}

	@Test
	public void pickedAndTypedValuesAreSaved() {
		// Without a photo in photo2 the save stops at the photo check, as missingFieldsAreNamed
		// shows, so one is set before the form loads.
		store().find("resumes", "uid", 1).put("photo2", "upload/user/1/photo/photo2.jpg");
		UpdateResumeInformationActivity edit = openResume();
		assertEquals("张伟", text(edit, R.id.realname));
		assertEquals("1990-05-01", text(edit, R.id.resume_birthday));
		assertEquals("软件工程师", text(edit, R.id.desired_position));
		type(edit, R.id.realname, "张大伟");

		click(edit, R.id.tr_sex);
		ChooseActivity sex = openStarted(ChooseActivity.class, edit);
		pick(sex.findViewById(R.id.list_choose), "女");
		returnResult(sex, edit);

		click(edit, R.id.tr_hometown);
		ChangeCityActivity hometown = openStarted(ChangeCityActivity.class, edit);
		pick(hometown.findViewById(R.id.lv_province), "湖南省");
		pick(hometown.findViewById(R.id.lv_city), "长沙市");
		// The city picker is confirmed with its layout_text tap before returning. The form then
		// shows province and city joined, 湖南省 plus 长沙市.
		click(hometown, R.id.layout_text);
		returnResult(hometown, edit);
		assertEquals("湖南省长沙市", text(edit, R.id.resume_hometown));

		click(edit, R.id.tr_desired_pay);
		ListChooseActivity pay = openStarted(ListChooseActivity.class, edit);
		// 面议 is saved as expectedSalary "1", so the row holds the option's code rather than its
		// label.
		pick(pay.findViewById(R.id.list_choose), "面议");
		returnResult(pay, edit);

		click(edit, R.id.tr_desired_workplace);
		DesiredWorkplaceActivity workplace = openStarted(DesiredWorkplaceActivity.class, edit);
		click(workplace, R.id.tr_first_expectation_place);
		// This ChangeCityActivity belongs to the workplace screen, so its result goes back there,
		// not to the resume form. The workplace screen is then confirmed and returned on its own.
		ChangeCityActivity place = openStarted(ChangeCityActivity.class, workplace);
		pick(place.findViewById(R.id.lv_province), "四川省");
		pick(place.findViewById(R.id.lv_city), "成都市");
		pick(place.findViewById(R.id.lv_area), "武侯区");
		returnResult(place, workplace);
		click(workplace, R.id.layout_text);
		returnResult(workplace, edit);

		click(edit, R.id.btn_save);
		assertEquals("更新简历信息成功", toast());
		assertTrue(edit.isFinishing());
		Row resume = store().find("resumes", "uid", 1);
		assertEquals("张大伟", resume.text("name"));
		assertEquals("女", resume.text("sex"));
		assertEquals("湖南省长沙市", resume.text("birthplace"));
		assertEquals("1", resume.text("expectedSalary"));
		assertEquals("1990-05-01", resume.text("birth"));
		// Only the city is saved as hopePlace, even though a province, city and district were
		// picked.
		assertEquals("成都市", resume.text("hopePlace"));
	}

	@Test
	public void deletedPhotoIsCleared() {
		store().find("resumes", "uid", 1).put("photo2", "upload/user/1/photo/photo2.jpg");
		store().find("resumes", "uid", 1).put("photo3", "upload/user/1/photo/photo3.jpg");
		UpdateResumeInformationActivity edit = openResume();
		// Deleting the second photo while a third is set is expected to leave the photo3 column
		// empty after saving.
		click(edit, R.id.tv_delete_figure_photo2);
		click(edit, R.id.btn_save);
		assertEquals("更新简历信息成功", toast());
		assertEquals("", store().find("resumes", "uid", 1).text("photo3"));
	}

	@Test
	public void missingFieldsAreNamed() {
		UpdateResumeInformationActivity edit = openResume();
		// With no second photo the photo message comes first, before any name or phone check.
		click(edit, R.id.btn_save);
		assertEquals("请至少上传一张形象照", toast());
		store().find("resumes", "uid", 1).put("photo2", "upload/user/1/photo/photo2.jpg");
		// The form is reopened so that it loads the photo just added to the row.
		edit = openResume();
		type(edit, R.id.realname, "");
		click(edit, R.id.btn_save);
		assertEquals("请输入真实姓名", toast());
		type(edit, R.id.realname, "张伟");
		type(edit, R.id.phone, "");
		click(edit, R.id.btn_save);
		assertEquals("请输入手机号", toast());
		// None of the refused saves reached the store, so the name stays as it was loaded.
		assertEquals("张伟", store().find("resumes", "uid", 1).text("name"));
	}
}
