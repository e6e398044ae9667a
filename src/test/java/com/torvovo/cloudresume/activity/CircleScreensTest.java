package com.torvovo.cloudresume.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.google.gson.Gson;
import com.torvovo.cloudresume.AppTest;
import com.torvovo.cloudresume.entity.User;

/** The friend, circle and referral screens open with the extras their callers pass and show the stand-in's data. */
public class CircleScreensTest extends AppTest {

	@Test
	public void screensOpenWithTheirData() {
		login(1);
		User user = new Gson().fromJson("{id:2,userName:'13800000002',sex:'女',birth:'1992-08-15',photo:''}", User.class);
		ReviewerDetailActivity reviewer = Robolectric.buildActivity(ReviewerDetailActivity.class,
				new Intent().putExtra("user", user)).setup().get();
		settle();
		assertEquals("娜娜", text(reviewer, R.id.tv_nick_name));
		UpdateFriendInformationActivity friend = Robolectric.buildActivity(UpdateFriendInformationActivity.class,
				new Intent().putExtra("userId", 1)).setup().get();
		settle();
		assertEquals("阿伟", text(friend, R.id.resume_nick_name));
		UpdatePleaseTakeWayActivity publish = Robolectric.setupActivity(UpdatePleaseTakeWayActivity.class);
		settle();
		assertEquals("男", text(publish, R.id.resume_sex));
		click(publish, R.id.please_tab_friend);
		assertEquals("阿伟", text(publish, R.id.please_nick_name));
		PleaseDeclarationActivity declaration = Robolectric.buildActivity(PleaseDeclarationActivity.class,
				new Intent().putExtra("status", "job")).setup().get();
		assertEquals("求职宣言", text(declaration, R.id.tv_header));
		MyRecommendActivity registrations = Robolectric.buildActivity(MyRecommendActivity.class,
				new Intent().putExtra("inviteNo", "100001")).setup().get();
		settle();
		assertEquals("13800000002", text(row(registrations.findViewById(R.id.listview_news), 1), R.id.tv_name));
		PublishManagementActivity posts = Robolectric.buildActivity(PublishManagementActivity.class,
				new Intent().putExtra("userId", 2)).setup().get();
		settle();
		assertEquals(2, count(posts.findViewById(R.id.list_company)));
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FindFragment()).commit();
		settle();
		assertEquals("企业活动", text(host, R.id.tv_header));
		assertTrue(count(host.findViewById(R.id.list_dengnilai)) > 0);
	}
}
