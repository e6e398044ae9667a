/*
 * Drives the basic-information screen for user 2. The stored name is shown and edited, a hometown
 * is picked through the city list, and the save is checked in three places: the toast, the users
 * row and the resumes row. A second case shows that an over-long name is refused and nothing is
 * written.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

/** Editing the basic information (userServlet querybyid / updateRegistInfo); the hometown comes from CityListActivity. */
public class UpdateBasicInformationTest extends AppTest {

	@Test
	public void basicInformationIsLoadedAndSaved() {
		UpdateBasicInformationActivity basic = open(UpdateBasicInformationActivity.class, new Intent().putExtra("userId", 2));
		assertEquals("李娜", text(basic, R.id.resume_name));
		type(basic, R.id.resume_name, "李小娜");
		click(basic, R.id.tr_hometown);
		// The hometown picker is the screen the basic form started. Its result has to be returned
		// before saving so that the picked city reaches the resume's birthplace.
		CityListActivity hometown = openStarted(CityListActivity.class, basic);
		pick(hometown.findViewById(R.id.lv_province), "湖南省");
		pick(hometown.findViewById(R.id.lv_city), "长沙市");
		returnResult(hometown, basic);
		click(basic, R.id.btn_save);
		assertEquals("修改资料成功", toast());
		assertTrue(basic.isFinishing());
		assertEquals("李小娜", store().get("users", 2).text("name"));
		assertEquals("长沙市", store().find("resumes", "uid", 2).text("birthplace"));
	}

	@Test
	public void tooLongANameIsRefused() {
		UpdateBasicInformationActivity basic = open(UpdateBasicInformationActivity.class, new Intent().putExtra("userId", 2));
		// This name is longer than the ten-character limit the toast names, so the save is refused
		// and the stored name stays 李娜.
		type(basic, R.id.resume_name, "欧阳娜娜娜娜娜娜娜娜娜");
		click(basic, R.id.btn_save);
		assertEquals("请控制姓名长度在10个汉字以内", toast());
		assertEquals("李娜", store().get("users", 2).text("name"));
	}
}
