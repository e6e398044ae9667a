// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** Friend profiles ("friendServlet"): one's own, others by filter, a user's, update; avatar upload; a message. */
public class FriendApi {
	private final Store store;

	public FriendApi(CloudServer server) {
		store = server.store();
		server.action("friendServlet", "me_recommend", r -> friendAnswer(r.text("uid")));
		server.action("friendServlet", "seachFriendByUid", r -> friendAnswer(r.text("uid")));
		server.action("friendServlet", "query_more", this::queryMore);
		server.action("friendServlet", "updatefriend", this::updateFriend);
		server.action("friendServlet", "pushmsg", this::pushMsg);
		server.action("userServlet", "uploadPhoto", this::uploadPhoto);
	}

	/** The user's friend profile, made from the user when he has none yet; null for an unknown user. */
	public static Row friendOf(Store store, String uid) {
		Row user = store.get("users", uid);
		if (user == null) {
			return null;
		}
		Row friend = store.find("friends", "uid", uid);
		if (friend == null) {
			friend = store.insert("friends", new Row().with("uid", user.id()).with("nickName", user.text("nickName"))
					.with("signature", "").with("presentAddress", "").with("photo1", "").with("photo2", "")
					.with("photo3", ""));
		}
		return friend;
	}

	private Object friendAnswer(String uid) {
		Row friend = friendOf(store, uid);
		return friend == null ? new Answer(ErrorCode.FAIL) : Answer.ok().with("friend", friend);
	}

	private static int age(Row user) {
		String birth = user.text("birth");
		return birth.matches("\\d{4}.*") ? Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4))
				: -1;
	}

	/** Other users' profiles by sex, age (two bounds run together: "1625" is 16 to 25), birthplace and present address;
	 * users keyed by friend id. */
	private Object queryMore(Request r) {
		List<Row> friends = new ArrayList<Row>();
		for (Row friend : new ArrayList<Row>(store.rows("friends"))) {
			Row user = store.get("users", friend.text("uid"));
			String ages = r.text("age").replaceAll("[^0-9]", "");
			if (user == null || friend.text("uid").equals(r.text("uid"))) {
				continue;
			}
			boolean sex = r.text("sex").equals("不限") || r.text("sex").isEmpty() || r.text("sex").equals(user.text("sex"));
			boolean age = ages.length() != 4 || (age(user) >= Integer.parseInt(ages.substring(0, 2))
					&& age(user) <= Integer.parseInt(ages.substring(2)));
			if (sex && age && user.text("birthplace").contains(r.text("birthplace"))
					&& friend.text("presentAddress").contains(r.text("presentAddress"))) {
				friends.add(friend);
			}
		}
		if (friends.isEmpty()) {
			return new Answer(ErrorCode.SIZE_O);
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(friends, page);
		Map<String, Row> users = new LinkedHashMap<String, Row>();
		for (Row friend : shown) {
			users.put(friend.text("id"), ResumeApi.user(store.get("users", friend.text("uid"))));
		}
		return Answer.ok().with("friends", shown).with("user", users).with("page", Views.servletPage(friends, page));
	}

	private Object updateFriend(Request r) {
		Row friend = friendOf(store, r.text("uid"));
		if (friend == null) {
			return new Answer(ErrorCode.FAIL);
		}
		for (String key : new String[] {"nickName", "presentAddress", "signature"}) {
			if (r.param(key) != null) {
				friend.put(key, r.text(key));
			}
		}
		String folder = "upload/user/" + r.text("uid") + "/friend/";
		for (int i = 1; i <= 3; i++) {
			store.saveImage(friend, "photo" + i, r.text("image" + i), folder);
		}
		friend.put("updateTime", Store.now());
		return Answer.ok().with("updateTime", friend.text("updateTime"));
	}

	/** A message from the user to the user named uname, kept as an unread friend message (msgType 0). */
	private Object pushMsg(Request r) {
		Row from = store.get("users", r.text("uid"));
		if (from == null || !r.has("uname", "msgContent")) {
			return new Answer(ErrorCode.FAIL);
		}
		Row message = store.insert("pushMessages", new Row().with("msgTo", r.text("uname")).with("contentId", from.text("id"))
				.with("msgType", "0").with("msgContent", r.text("msgContent"))
				.with("msgTitile", from.text("nickName") + "给您发来消息").with("receiveStatus", "0").with("pushTime", Store.now()));
		message.put("pushNo", message.id());
		return Answer.ok();
	}

	/** The avatar, posted form-encoded by the friend screens (action, photo as Base64, uid). */
	private Object uploadPhoto(Request r) {
		Row user = store.get("users", r.text("uid"));
		if (user == null || !r.has("photo")) {
			return new Answer(ErrorCode.FAIL);
		}
		return new Answer(UserApi.saveHead(store, user, r.text("photo")) ? ErrorCode.NO_ERROR : ErrorCode.FILE_FAIL);
	}
}
