// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.Collections;
import java.util.Random;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** Accounts: user login and registration, SMS codes, password and phone, identity, avatar, feedback, company login. */
public class UserApi {
	private final Store store;
	private final Random random = new Random();

	public UserApi(CloudServer server) {
		store = server.store();
		server.route("user/login", this::login);
		server.route("user/regist", this::regist);
		server.route("base/getSms2", r -> sms(r.arg(0)));
		server.action("smsServlet", "", r -> sms(r.text("phone")));
		server.route("user/lookUserPsw", this::lookUserPsw);
		server.route("user/getUserPhone", this::getUserPhone);
		server.route("user/updUserPhone", this::updUserPhone);
		server.route("base/comFeedBack", this::feedback);
		server.route("user/toUserAccInfo", this::toUserAccInfo);
		server.route("user/updUserIde", this::updUserIde);
		server.route("user/updUserHead", this::updUserHead);
		server.route("base/getPushMes", this::getPushMes);
		server.route("user/comLogin", this::comLogin);
		server.action("personCenter", "modifypsw", this::modifyPsw);
	}

	/** A user by login name or phone. */
	private Row user(String name) {
		Row user = store.find("users", "userName", name);
		return user != null ? user : store.find("users", "phone", name);
	}

	private Object login(Request r) {
		if (!r.has("userName", "userPsw")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row user = user(r.text("userName"));
		if (user == null) {
			return new Answer(ErrorCode.USERNAME_MISS);
		}
		if (!user.text("userPsw").equals(r.text("userPsw"))) {
			return new Answer(ErrorCode.PSW_ERROR);
		}
		if (r.has("lat", "lng")) {
			user.put("lat", r.text("lat"));
			user.put("lng", r.text("lng"));
		}
		return Answer.ok().with("userId", user.id()).with("photo", user.text("photo"))
				.with("switchStatus", user.text("switchStatus")).with("lookNum", user.text("lookNum"));
	}

	private Object regist(Request r) {
		if (!r.has("phone", "userName", "userPsw")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Answer taken = taken(store, r.text("phone"), r.text("userName"));
		if (taken != null) {
			return taken;
		}
		Row user = addUser(store, r.text("userName"), r.text("userPsw"), r.text("phone"), r.text("recommended"),
				r.number("deviceType", 0));
		return Answer.ok().with("userId", user.id()).with("amount", store.config("registerAmount")).with("photo", "")
				.with("switchStatus", user.text("switchStatus")).with("lookNum", user.text("lookNum"));
	}

	/** The answer when the phone or the user name has an account already, else null. */
	public static Answer taken(Store store, String phone, String userName) {
		if (store.find("users", "phone", phone) != null) {
			return new Answer(ErrorCode.PHONE_HAS_EXIST);
		}
		return store.find("users", "userName", userName) != null ? new Answer(ErrorCode.USERNAME_HAS_EXIST) : null;
	}

	/** A new user with an empty resume. */
	public static Row addUser(Store store, String userName, String userPsw, String phone, String recommended,
			int deviceType) {
		Row user = store.insert("users", new Row().with("userName", userName).with("userPsw", userPsw)
				.with("phone", phone).with("recommended", recommended).with("deviceType", deviceType).with("photo", "")
				.with("switchStatus", "0").with("lookNum", "0").with("registTime", Store.now()));
		user.put("inviteNo", String.valueOf(100000 + user.id()));
		Row resume = new Row().with("uid", user.id()).with("phone", phone).with("currentState", 1)
				.with("switchStatus", 0).with("updateTime", Store.now());
		for (String key : ResumeApi.TEXT_KEYS) {
			resume.putIfAbsent(key, "");
		}
		store.insert("resumes", resume);
		return user;
	}

	/** A fresh code, kept in table "sms" and answered as the plain body (there is no SMS gateway). */
	private Object sms(String phone) {
		if (phone.trim().isEmpty()) {
			return "";
		}
		String code = String.format("%06d", random.nextInt(1000000));
		store.insert("sms", new Row().with("phone", phone).with("code", code).with("time", Store.now()));
		return code;
	}

	private Object lookUserPsw(Request r) {
		if (!r.has("phone", "userPswNew")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row user = store.find("users", "phone", r.text("phone"));
		if (user == null) {
			return new Answer(ErrorCode.USERNAME_MISS);
		}
		user.put("userPsw", r.text("userPswNew"));
		return Answer.ok();
	}

	private Object getUserPhone(Request r) {
		if (r.arg(0).isEmpty()) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row user = store.get("users", r.arg(0));
		if (user == null) {
			return new Answer(ErrorCode.SIZE_O);
		}
		return Answer.ok().with("phone", user.text("phone"));
	}

	private Object updUserPhone(Request r) {
		if (!r.has("uid", "phoneNew", "userPsw")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(ErrorCode.USERNAME_MISS);
		}
		if (!user.text("userPsw").equals(r.text("userPsw"))) {
			return new Answer(ErrorCode.PSW_ERROR);
		}
		Row owner = store.find("users", "phone", r.text("phoneNew"));
		if (owner != null && owner != user) {
			return new Answer(ErrorCode.PHONE_HAS_EXIST);
		}
		user.put("phone", r.text("phoneNew"));
		return Answer.ok();
	}

	private Object feedback(Request r) {
		if (!r.has("contents")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		store.insert("feedback", new Row().with("contents", r.text("contents")).with("contactWay", r.text("contactWay"))
				.with("time", Store.now()));
		return Answer.ok();
	}

	private Object toUserAccInfo(Request r) {
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(r.has("uid") ? ErrorCode.FAIL : ErrorCode.PARAMETERS_MISS);
		}
		return Answer.ok().with("name", user.text("name")).with("identityNo", user.text("identityNo"))
				.with("identityCard", store.imageUrl(user.text("identityCard")))
				.with("identityCard2", store.imageUrl(user.text("identityCard2")));
	}

	private Object updUserIde(Request r) {
		if (!r.has("uid", "name", "identityNo", "identityCard", "identityCard2")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		String dir = "upload/user/" + user.id() + "/identity/";
		if (!store.saveFile(dir + "identityCard.jpg", r.text("identityCard"))
				|| !store.saveFile(dir + "identityCard2.jpg", r.text("identityCard2"))) {
			return new Answer(ErrorCode.FILE_FAIL);
		}
		user.put("name", r.text("name"));
		user.put("identityNo", r.text("identityNo"));
		user.put("identityCard", dir + "identityCard.jpg");
		user.put("identityCard2", dir + "identityCard2.jpg");
		user.put("identityFlag", "0");
		return Answer.ok().with("identityFlag", "0");
	}

	private Object updUserHead(Request r) {
		if (!r.has("uid", "photo")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return new Answer(saveHead(store, user, r.text("photo")) ? ErrorCode.NO_ERROR : ErrorCode.FILE_FAIL);
	}

	/** Keeps a sent Base64 avatar as the user's head image, photo being its full URL; false when it is not Base64. */
	public static boolean saveHead(Store store, Row user, String base64) {
		String path = "upload/user/" + user.id() + "/photo/user_head" + user.id() + ".jpg";
		if (!store.saveFile(path, base64)) {
			return false;
		}
		user.put("photo", store.imageUrl(path));
		return true;
	}

	private Object getPushMes(Request r) {
		Row message = store.get("pushMessages", r.arg(0));
		if (message == null) {
			return new Answer(ErrorCode.SIZE_O);
		}
		return Answer.ok().with("list", Collections.singletonList(message));
	}

	/** Companies (comType 0) and HR agencies (comType 1) log in with their account; 1024 while the profile is empty. */
	private Object comLogin(Request r) {
		if (!r.has("loginAccount", "loginPassword")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row account = store.find("companies", "loginAccount", r.text("loginAccount"));
		if (account == null) {
			return new Answer(ErrorCode.USERNAME_MISS);
		}
		if (!account.text("loginPassword").equals(r.text("loginPassword"))) {
			return new Answer(ErrorCode.PSW_ERROR);
		}
		if (account.text("name").isEmpty()) {
			return new Answer(ErrorCode.COMPANY_INFO_FAULTINESS).with("comId", account.id())
					.with("accountType", account.text("accountType"));
		}
		return Answer.ok().with("comId", account.id()).with("comType", account.text("comType"))
				.with("accountType", account.text("accountType"));
	}

	/** A seeker's password when userId is sent, else the company's (comId). */
	private Object modifyPsw(Request r) {
		boolean user = r.has("userId");
		Row account = user ? store.get("users", r.text("userId")) : store.get("companies", r.text("comId"));
		String column = user ? "userPsw" : "loginPassword";
		if (account == null || !r.has("newPsw")) {
			return new Answer(ErrorCode.FAIL);
		}
		if (!account.text(column).equals(r.text("oldPsw"))) {
			return new Answer(ErrorCode.PSW_ERROR);
		}
		account.put(column, r.text("newPsw"));
		return Answer.ok();
	}
}
