/*
 * Covers adding a comment to post 1 and viewing a post with its pictures, comments and like. Each
 * result is checked both on screen and in the server's comments and conversations tables.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import com.google.gson.Gson;
import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.entity.Conversation;

public class CommentTest extends AppTest {

	private CommentActivity openComment() {
		return open(CommentActivity.class, new Intent().putExtra("conversationId", "1"));
	}

	@Test
	public void commentIsAddedToThePost() {
		login(1);
		CommentActivity activity = openComment();
		click(activity, R.id.btn_comment);
		// An empty comment is refused before any login check or request is made.
		assertEquals("请输入评论内容", toast());
		type(activity, R.id.et_comment, "说得好");
		click(activity, R.id.btn_comment);
		assertEquals("评论成功", toast());
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("说得好", shadow.getResultIntent().getStringExtra("result"));
		// The post had one comment before, so the new one makes two, and the post's "comment"
		// counter matches.
		assertEquals(2, store().where("comments", "conversationId", "1").size());
		assertEquals(2, (int) store().get("conversations", 1).number("comment"));
	}

	@Test
	public void commentNeedsALogin() {
		CommentActivity activity = openComment();
		type(activity, R.id.et_comment, "说得好");
		click(activity, R.id.btn_comment);
		assertEquals("请先登录", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void postShowsItsCommentsAndTakesALike() {
		// Gson accepts the unquoted keys and single quotes here. image1 and image3 are empty, so
		// image2 is the only picture.
		Conversation post = new Gson().fromJson("{id:1,publisherId:1,status:'job',title:'求Android开发职位',"
				+ "conversation:'三年经验',publishPlace:'深圳市',publishTime:'2015-06-12 10:00:00',image1:'',image2:'1/1.jpg',image3:''}",
				Conversation.class);
		CircleDetailActivity activity = open(CircleDetailActivity.class, new Intent().putExtra("conversation", post));
		// The status "job" gives the header text for a post looking for work.
		assertEquals("求工作", text(activity, R.id.tv_header));
		click(activity, R.id.iv_pic2);
		// Although the second picture slot was tapped, the viewer is asked to start at index 0,
		// the first picture it gets.
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("index", -1));
		ListView comments = activity.findViewById(R.id.list_comment);
		assertEquals(1, count(comments));
		assertEquals("加油！", text(row(comments, 0), R.id.tv_content));
		click(activity, R.id.tv_like);
		assertEquals("点赞成功", toast());
		// The seeded praise count is 3, so one like makes 4.
		assertEquals(4, (int) store().get("conversations", 1).number("praise"));

		login(1);
		// Saving the resume of user 1 through ResumeActivity gives that user the hometown that the
		// new comment row then shows.
		click(open(ResumeActivity.class, new Intent()), R.id.btn_update);
		click(activity, R.id.tv_comment);
		// This stands in for CommentActivity finishing with RESULT_OK and the text, so the screen
		// adds the comment to its list at row 0.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", "说得好"));
		assertEquals("广东深圳人", text(row(comments, 0), R.id.tv_location));
	}
}
