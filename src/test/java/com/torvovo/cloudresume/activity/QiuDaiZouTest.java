/*
 * Tests the 求带走 screens. The first test publishes a post with an album picture from the share tab
 * of UpdatePleaseTakeWayActivity, finds it first in QiuDaiZouActivity's feed and shares it.
 * Another saves a chosen work status and declaration, which a reopened form shows again, and the
 * last checks that an empty post is refused. openShareTab logs in user 1 before opening the form
 * and switching to its share tab.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

public class QiuDaiZouTest extends AppTest {

	private UpdatePleaseTakeWayActivity openShareTab() {
		login(1);
		UpdatePleaseTakeWayActivity activity = open(UpdatePleaseTakeWayActivity.class, new Intent());
		click(activity, R.id.please_tab_share);
		return activity;
	}

	@Test
	public void publishedPostIsListedFirst() {
		UpdatePleaseTakeWayActivity publish = openShareTab();
		click(publish, R.id.iv_upload_picture1);
		click(latestPopup().findViewById(R.id.tv_album));
		// Answers the album picker's started Intent with RESULT_OK and a content URI, the way the
		// gallery would.
		shadowOf(publish).receiveResult(shadowOf(publish).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		type(publish, R.id.et_content, "今天面试顺利");
		click(publish, R.id.btn_publish);
		assertEquals("发布成功", toast());
		assertTrue(publish.isFinishing());
		// The new post is the last conversations row, and its status is conversation.
		List<Row> posts = store().rows("conversations");
		assertEquals("conversation", posts.get(posts.size() - 1).text("status"));

		ListView feed = open(QiuDaiZouActivity.class, new Intent()).findViewById(R.id.list_qiudaizou);
		// The feed holds the three seeded posts plus the new one, which is at row 1.
		assertEquals(4, count(feed));
		assertEquals("今天面试顺利", text(row(feed, 1), R.id.tv_content));
		assertEquals("求分享", text(row(feed, 1), R.id.tv_label));
		click(row(feed, 1).findViewById(R.id.btn_share));
		assertEquals("分享成功", toast());
		assertEquals("1", text(row(feed, 1), R.id.btn_share));
		// Sharing raises the stored share count of the new post to 1, and the button shows that
		// count.
		assertEquals(1, (int) posts.get(posts.size() - 1).number("share"));
	}

	@Test
	public void chosenWorkStatusIsShownBack() {
		login(1);
		UpdatePleaseTakeWayActivity form = open(UpdatePleaseTakeWayActivity.class, new Intent());
		click(form, R.id.tr_work_status);
		// openStarted opens the ChooseActivity that the form started, and pick plus returnResult
		// send the chosen entry back as the form's result.
		ChooseActivity status = openStarted(ChooseActivity.class, form);
		pick(status.findViewById(R.id.list_choose), "目前暂无跳槽打算");
		returnResult(status, form);
		type(form, R.id.resume_job_declaration, "求深圳的工作");
		click(form, R.id.btn_save);
		assertEquals("发布成功", toast());
		// A fresh form shows the saved values, so they were stored and not just kept by the first
		// form.
		UpdatePleaseTakeWayActivity reopened = open(UpdatePleaseTakeWayActivity.class, new Intent());
		assertEquals("目前暂无跳槽打算", text(reopened, R.id.resume_work_status));
		assertEquals("求深圳的工作", text(reopened, R.id.resume_job_declaration));
	}

	@Test
	public void emptyPostIsNotPublished() {
		UpdatePleaseTakeWayActivity publish = openShareTab();
		click(publish, R.id.btn_publish);
		assertEquals("请填写内容", toast());
		// Still only the three seeded posts, so nothing was added.
		assertEquals(3, store().rows("conversations").size());
	}
}
