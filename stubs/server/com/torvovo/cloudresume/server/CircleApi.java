// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/**
 * The circle (求带走): posts ("conversationServlet"; status "job" = asks for a job, "friend" = seeks friends,
 * "conversation" = a plain post), praise and share counts, one's own posts, the job and friend posts' forms, comments.
 */
public class CircleApi {
	private final Store store;

	public CircleApi(CloudServer server) {
		store = server.store();
		server.action("conversationServlet", "queryConversation", this::queryConversation);
		server.action("conversationServlet", "Praise", r -> count(r, "praise"));
		server.action("conversationServlet", "share", r -> count(r, "share"));
		server.action("conversationServlet", "addConversation", this::addConversation);
		server.action("conversationServlet", "queryMyConversation", this::queryMyConversation);
		server.action("conversationServlet", "deleteMyConversation", this::deleteMyConversation);
		server.action("conversationServlet", "query_pleaseWork", this::queryPleaseWork);
		server.action("conversationServlet", "update_pleaseWork", this::updatePleaseWork);
		server.action("conversationServlet", "query_pleaseFriend", this::queryPleaseFriend);
		server.action("conversationServlet", "update_pleaseFriend", this::updatePleaseFriend);
		server.action("commentServlet", "queryComment", this::queryComment);
		server.action("commentServlet", "addComment", this::addComment);
	}

	/** The users of the rows, keyed by their publisherId. */
	private Map<String, Row> publishers(List<Row> rows) {
		Map<String, Row> users = new LinkedHashMap<String, Row>();
		for (Row row : rows) {
			Row user = store.get("users", row.text("publisherId"));
			if (user != null) {
				users.put(row.text("publisherId"), ResumeApi.user(user));
			}
		}
		return users;
	}

	private Object queryConversation(Request r) {
		List<Row> posts = new ArrayList<Row>();
		for (Row post : Views.newestFirst(store.rows("conversations"))) {
			if (r.text("status").isEmpty() || r.text("status").equals(post.text("status"))) {
				posts.add(post);
			}
		}
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(posts, page);
		return Answer.ok().with("conversation", shown).with("user", publishers(shown))
				.with("page", Views.servletPage(posts, page));
	}

	private Object count(Request r, String column) {
		Row post = store.get("conversations", r.text("converId"));
		if (post == null) {
			return new Answer(ErrorCode.FAIL);
		}
		post.put(column, (int) post.number(column) + 1);
		return Answer.ok();
	}

	/** Stores up to three Base64 images of a post under the user's folder. */
	private void images(Request r, Row post) {
		String folder = "upload/user/" + r.text("uid") + "/circle/" + post.id() + "/";
		for (int i = 1; i <= 3; i++) {
			store.saveImage(post, "image" + i, r.text("image" + i), folder);
		}
	}

	private Row newPost(Request r, String status) {
		Row post = store.insert("conversations", new Row().with("publisherId", r.number("uid", 0)).with("status", status)
				.with("title", r.text("title")).with("conversation", r.text("conversation"))
				.with("publishPlace", r.text("city")).with("publishTime", Store.now()).with("image1", "")
				.with("image2", "").with("image3", "").with("share", 0).with("praise", 0).with("comment", 0));
		images(r, post);
		return post;
	}

	private Object addConversation(Request r) {
		if (store.get("users", r.text("uid")) == null || !r.has("conversation")) {
			return new Answer(ErrorCode.FAIL);
		}
		newPost(r, r.has("status") ? r.text("status") : "conversation");
		return Answer.ok();
	}

	private List<Row> postsOf(String uid) {
		return Views.newestFirst(store.where("conversations", "publisherId", uid));
	}

	private Object queryMyConversation(Request r) {
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Views.servletList("conversations", postsOf(r.text("uid")), r.number("startIndex", 1))
				.with("user", ResumeApi.user(user));
	}

	private Object deleteMyConversation(Request r) {
		Row post = store.get("conversations", r.text("id"));
		if (post == null || !post.text("publisherId").equals(r.text("uid"))) {
			return new Answer(ErrorCode.FAIL);
		}
		store.delete("conversations", post.id());
		store.rows("comments").removeIf(c -> c.text("conversationId").equals(post.text("id")));
		return Answer.ok();
	}

	/** The user's latest post of a status, or null. */
	private Row latest(String uid, String status) {
		for (Row post : postsOf(uid)) {
			if (post.text("status").equals(status)) {
				return post;
			}
		}
		return null;
	}

	private Object queryPleaseWork(Request r) {
		Row user = store.get("users", r.text("uid"));
		Row resume = store.find("resumes", "uid", r.text("uid"));
		if (user == null || resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("user", ResumeApi.user(user)).with("resume", ResumeApi.resume(store, resume))
				.with("conversation", latest(r.text("uid"), "job"));
	}

	/** The job form: basic and work info go to the user and resume, the text to the user's "job" post. */
	private Object updatePleaseWork(Request r) {
		Row user = store.get("users", r.text("uid"));
		Row resume = store.find("resumes", "uid", r.text("uid"));
		if (user == null || resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		user.put("sex", r.text("sex"));
		user.put("birthplace", r.text("hometown"));
		user.put("education", r.text("education"));
		resume.put("sex", r.text("sex"));
		resume.put("birthplace", r.text("hometown"));
		resume.put("education", r.text("education"));
		resume.put("workExperience", r.text("workExperice"));
		resume.put("hopeJob", r.text("hopeJob"));
		String state = r.text("currentState");
		resume.put("currentState", state.equals("目前暂无跳槽打算") ? 2 : state.equals("现在处在工作阶段，想换个工作环境") ? 1 : 0);
		resume.put("hopePlaceId", r.text("hopePlace"));
		resume.put("hopePlace", Views.placeNames(r.text("hopePlace")));
		Row post = latest(r.text("uid"), "job");
		if (post == null) {
			newPost(r, "job");
		} else {
			post.put("conversation", r.text("conversation"));
			post.put("publishTime", Store.now());
		}
		return Answer.ok();
	}

	private Object queryPleaseFriend(Request r) {
		Row friend = FriendApi.friendOf(store, r.text("uid"));
		if (friend == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("friend", friend).with("user", ResumeApi.user(store.get("users", r.text("uid"))));
	}

	/** The friend form: sex and birth go to the user, the text, city and images to the user's "friend" post. */
	private Object updatePleaseFriend(Request r) {
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		user.put("sex", r.text("sex"));
		user.put("birth", r.text("birth"));
		Row post = latest(r.text("uid"), "friend");
		if (post == null) {
			newPost(r, "friend");
		} else {
			post.put("conversation", r.text("conversation"));
			post.put("publishPlace", r.text("city"));
			post.put("publishTime", Store.now());
			images(r, post);
		}
		return Answer.ok();
	}

	private Object queryComment(Request r) {
		List<Row> comments = Views.newestFirst(store.where("comments", "conversationId", r.text("conversationId")));
		int page = r.number("startIndex", 1);
		List<Row> shown = Views.page(comments, page);
		return Answer.ok().with("comment", shown).with("user", publishers(shown))
				.with("page", Views.servletPage(comments, page));
	}

	private Object addComment(Request r) {
		Row post = store.get("conversations", r.text("conversationId"));
		if (post == null || store.get("users", r.text("publisherId")) == null || !r.has("comment")) {
			return new Answer(ErrorCode.FAIL);
		}
		store.insert("comments", new Row().with("conversationId", post.id()).with("publisherId", r.number("publisherId", 0))
				.with("comment", r.text("comment")).with("commentPlace", r.text("commentPlace"))
				.with("commentTime", Store.now()));
		post.put("comment", (int) post.number("comment") + 1);
		return Answer.ok();
	}
}
