/*
 * Submits feedback through FeedbackActivity and checks three things: the stored feedback row, the
 * toast and that the screen closes. An empty submit must store nothing.
 */
package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import com.torvovo.cloudresume.AppTest;

public class FeedbackTest extends AppTest {

	@Test
	public void feedbackIsSent() {
		FeedbackActivity activity = open(FeedbackActivity.class, new Intent());
		type(activity, R.id.et_content, "希望增加更多职位");
		type(activity, R.id.et_contact_way, "13800000001");
		// The counter shows the characters typed out of 200; 希望增加更多职位 has 8 characters, so it
		// reads "8/200".
		assertEquals("8/200", text(activity, R.id.tv_content_length));
		click(activity, R.id.btn_submit);
		assertEquals("希望增加更多职位", store().rows("feedback").get(0).text("contents"));
		assertEquals("反馈提交成功", toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		FeedbackActivity activity = open(FeedbackActivity.class, new Intent());
		// Nothing is typed, so the content check refuses the submit and no feedback row is
		// written.
		click(activity, R.id.btn_submit);
		assertEquals("请输入反馈内容", toast());
		assertTrue(store().rows("feedback").isEmpty());
	}
}
