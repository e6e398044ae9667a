/*
 * Tests WorkDetailNewActivity, which openJob opens with only the jobid extra. The tests cover what
 * job 1 shows, the failed page for an id the store lacks, the login redirect, applying, collecting
 * and uncollecting, a user without a resume, and following and unfollowing the company. stored()
 * scans the rows that match one column and keeps only those whose uid text equals the given user.
 * pushTags() reads PushAgent's tag set by reflection, so the follow test can check that company id
 * "1" is tagged and then untagged.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;
import com.umeng.message.PushAgent;

/** The live job detail (WorkDetailNewActivity): showing a job, applying, collecting, following its company. */
public class JobDetailTest extends AppTest {

	private WorkDetailNewActivity openJob(String jobId) {
		// The id is passed as a String extra.
		return open(WorkDetailNewActivity.class, new Intent().putExtra("jobid", jobId));
	}

	private boolean stored(String table, String column, Object value, int uid) {
		for (Row row : store().where(table, column, value)) {
			// uid is compared as text against String.valueOf(uid). No matching row, including an
			// empty table, gives false.
			if (row.text("uid").equals(String.valueOf(uid))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsTheJobAndItsCompany() {
		WorkDetailNewActivity detail = openJob("1");
		assertEquals("Android开发工程师", text(detail, R.id.tv_job_name));
		assertEquals("五险一金/双休/年终奖", text(detail, R.id.tv_welfare));
		assertEquals("3人", text(detail, R.id.tv_number_of_recruits));
		assertEquals("投递简历", text(detail, R.id.tv_application));
		assertEquals("深圳云端科技有限公司", text(detail, R.id.tv_company_name));
	}

	@Test
	public void unknownJobShowsTheFailedPage() {
		// Job 99 is not in the store. The activity toasts the no-record message and shows a layout
		// without tv_application, so findViewById returns null.
		WorkDetailNewActivity detail = openJob("99");
		assertEquals("亲，无相关记录，请持续关注", toast());
		assertNull(detail.findViewById(R.id.tv_application));
	}

	@Test
	public void applyingNeedsALogin() {
		// There is no login() call, so applying toasts please_login and starts LoginActivity.
		WorkDetailNewActivity detail = openJob("1");
		click(detail.findViewById(R.id.tv_application));
		assertEquals(detail.getString(R.string.please_login), toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void applyAndCollect() {
		login(1);
		WorkDetailNewActivity detail = openJob("1");
		click(detail.findViewById(R.id.tv_application));
		// Applying goes through a popup whose tv_continue button confirms it.
		click(latestPopup().findViewById(R.id.tv_continue));
		assertEquals("投递成功", toast());
		assertEquals("已投递", text(detail, R.id.tv_application));
		assertTrue(stored("applications", "jobId", 1, 1));

		click(detail.findViewById(R.id.tv_job_collection));
		assertEquals("收藏成功", toast());
		assertEquals("已收藏  1", text(detail, R.id.tv_collection_number));
		assertTrue(stored("collections", "jobId", 1, 1));
		// A second tap on the same button removes the collection, so collecting toggles and job 1
		// ends with no collections rows.
		click(detail.findViewById(R.id.tv_job_collection));
		assertEquals("已取消收藏", toast());
		assertEquals(0, store().where("collections", "jobId", 1).size());
	}

	@Test
	public void applyingWithoutAResumeFails() {
		// For user 3 the confirmed application is refused with the incomplete-resume toast, and no
		// applications row is written.
		login(3);
		WorkDetailNewActivity detail = openJob("1");
		click(detail.findViewById(R.id.tv_application));
		click(latestPopup().findViewById(R.id.tv_continue));
		assertEquals("投递失败，个人简历不完善", toast());
		assertEquals(0, store().where("applications", "jobId", 1).size());
	}

	@Test
	public void followTheCompany() throws Exception {
		login(1);
		WorkDetailNewActivity detail = openJob("1");
		click(detail.findViewById(R.id.tv_company_attention));
		click(latestPopup().findViewById(R.id.tv_positive));
		assertEquals("关注成功", toast());
		assertEquals("已关注", text(detail, R.id.tv_company_attention));
		assertTrue(stored("attentions", "comId", 1, 1));
		// Following also adds the company id "1" as a push tag, and unfollowing below removes it
		// again.
		assertTrue(pushTags().contains("1"));

		click(detail.findViewById(R.id.tv_company_attention));
		click(latestPopup().findViewById(R.id.tv_positive));
		assertEquals("已取消关注", toast());
		assertFalse(stored("attentions", "comId", 1, 1));
		assertFalse(pushTags().contains("1"));
	}

	/** The tags the push stand-in holds for this device. */
	@SuppressWarnings("unchecked")
	private static Set<String> pushTags() throws Exception {
		PushAgent.TagManager tagManager = PushAgent.getInstance(app()).getTagManager();
		// Reads the private tags field by reflection. A missing field throws NoSuchFieldException
		// out of the test, and the unchecked cast assumes the field holds a Set<String>.
		Field tags = PushAgent.TagManager.class.getDeclaredField("tags");
		tags.setAccessible(true);
		return (Set<String>) tags.get(tagManager);
	}
}
