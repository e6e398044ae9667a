package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.server.Store.Row;

public class QiuDaiZouTest extends AppTest {

	private UpdatePleaseTakeWayActivity openShareTab() {
		login(1);
		UpdatePleaseTakeWayActivity activity = Robolectric.setupActivity(UpdatePleaseTakeWayActivity.class);
		settle();
		click(activity, R.id.please_tab_share);
		return activity;
	}

	@Test
	public void publishedPostIsListedFirst() {
		UpdatePleaseTakeWayActivity publish = openShareTab();
		type(publish, R.id.et_content, "今天面试顺利");
		click(publish, R.id.btn_publish);
		assertEquals("发布成功", toast());
		assertTrue(publish.isFinishing());
		List<Row> posts = store().rows("conversations");
		assertEquals("conversation", posts.get(posts.size() - 1).text("status"));

		QiuDaiZouActivity feed = Robolectric.setupActivity(QiuDaiZouActivity.class);
		settle();
		assertEquals(4, count(feed.findViewById(R.id.list_qiudaizou)));
		assertEquals("今天面试顺利", text(row(feed.findViewById(R.id.list_qiudaizou), 1), R.id.tv_content));
		assertEquals("求分享", text(row(feed.findViewById(R.id.list_qiudaizou), 1), R.id.tv_label));
	}

	@Test
	public void emptyPostIsNotPublished() {
		UpdatePleaseTakeWayActivity publish = openShareTab();
		click(publish, R.id.btn_publish);
		assertEquals("请填写内容", toast());
		assertEquals(3, store().rows("conversations").size());
	}
}
