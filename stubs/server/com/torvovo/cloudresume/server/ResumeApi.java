// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.Calendar;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** The seeker's resume: read, switch, refresh, update (REST and servlet), work experience, basic info, old registration. */
public class ResumeApi {
	/** Text columns of a resume (entity Resume); currentState and switchStatus are numbers. */
	public static final String[] TEXT_KEYS = {"name", "nickName", "qianMing", "phone", "sex", "birthplace", "education",
			"birth", "martialStatus", "skill", "workYears", "expectedSalary", "hopeJob", "hopePlace", "hopePlaceId",
			"jobRequirement", "workExperience", "photo2", "photo3"};
	/** Columns a user and its resume share. */
	private static final String[] SHARED_KEYS = {"name", "nickName", "phone", "sex", "birthplace", "education", "birth",
			"martialStatus"};

	private final Store store;

	public ResumeApi(CloudServer server) {
		store = server.store();
		server.route("resume/getResume", r -> resumeAnswer(r.arg(0)));
		server.route("resume/getResumeSwitch", this::getResumeSwitch);
		server.route("resume/fulshResume", this::fulshResume);
		server.route("resume/updateResume", this::updateResume);
		server.route("resume/getWorkExpList", this::getWorkExpList);
		server.route("resume/delWorkExp", this::delWorkExp);
		server.route("resume/addWorkExp", this::addWorkExp);
		server.action("resumeServlet", "seachResume", r -> resumeAnswer(r.text("uid")));
		server.action("resumeServlet", "updateResume", this::updateWork);
		server.action("resumeServlet", "updateResumeLocation", this::updateLocation);
		server.action("userServlet", "querybyid", this::queryById);
		server.action("userServlet", "updateRegistInfo", this::updateRegistInfo);
		server.action("userServlet", "register1", this::register1);
	}

	/** The resume as the app reads it (entity Resume): every text column present, images as full URLs, age. */
	public static Row resume(Store store, Row resume) {
		Row copy = new Row(resume);
		for (String key : TEXT_KEYS) {
			copy.put(key, resume.text(key));
		}
		copy.put("photo2", store.imageUrl(resume.text("photo2")));
		copy.put("photo3", store.imageUrl(resume.text("photo3")));
		String birth = resume.text("birth");
		copy.put("age", birth.length() >= 4 && birth.substring(0, 4).matches("\\d{4}")
				? String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birth.substring(0, 4))) : "");
		return copy;
	}

	private Object resumeAnswer(String uid) {
		Row resume = store.find("resumes", "uid", uid);
		if (resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("resume", resume(store, resume));
	}

	/** ".../{uid}/{1 = close, 0 = open}" */
	private Object getResumeSwitch(Request r) {
		Row resume = store.find("resumes", "uid", r.arg(0));
		Row user = store.get("users", r.arg(0));
		if (resume == null || user == null || !r.arg(1).matches("[01]")) {
			return new Answer(ErrorCode.FAIL);
		}
		resume.put("switchStatus", Integer.parseInt(r.arg(1)));
		user.put("switchStatus", r.arg(1));
		return Answer.ok();
	}

	/** Refreshes the resume's time, once a day. */
	private Object fulshResume(Request r) {
		Row resume = store.find("resumes", "uid", r.arg(0));
		if (resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		String now = Store.now();
		if (resume.text("updateTime").startsWith(now.substring(0, 10))) {
			return new Answer(ErrorCode.HAS_FULSH);
		}
		resume.put("updateTime", now);
		return Answer.ok().with("updateTime", now);
	}

	/** Keeps a sent column in the resume (and in the user, for the shared ones). */
	private void set(Row resume, String key, String value) {
		resume.put(key, value);
		Row user = store.get("users", resume.text("uid"));
		for (String shared : SHARED_KEYS) {
			if (user != null && shared.equals(key)) {
				user.put(key, value);
			}
		}
	}

	/** Gson of Resume: the columns sent change; hopePlace comes as place id(s). */
	private Object updateResume(Request r) {
		if (!r.has("uid")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row resume = store.find("resumes", "uid", r.text("uid"));
		if (resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		for (String key : TEXT_KEYS) {
			if (r.param(key) != null && !key.startsWith("photo")) {
				set(resume, key, r.text(key));
			}
		}
		for (String key : new String[] {"photo2", "photo3"}) {
			if ("".equals(r.param(key))) {
				resume.put(key, "");
			} else if (!r.text(key).startsWith("http")) {
				store.saveImage(resume, key, r.text(key), "upload/user/" + r.text("uid") + "/photo/");
			}
		}
		if (r.param("hopePlace") != null) {
			resume.put("hopePlaceId", r.text("hopePlace"));
			resume.put("hopePlace", Views.placeNames(r.text("hopePlace")));
		}
		if (r.has("currentState")) {
			resume.put("currentState", r.number("currentState", 1));
		}
		resume.put("updateTime", Store.now());
		return Answer.ok();
	}

	/** The basic info of the older screens: name, sex, hometown, education, birthday, marital_status. */
	private void basicInfo(Row resume, Request r) {
		set(resume, "name", r.text("name"));
		set(resume, "sex", r.text("sex"));
		set(resume, "birthplace", r.text("hometown"));
		set(resume, "education", r.text("education"));
		set(resume, "birth", r.text("birthday"));
		set(resume, "martialStatus", r.text("marital_status"));
	}

	/** The work info of the older screens: workExperience, hopeJob, jobRequirement, hopePlace (place ids), currentState. */
	private static void workInfo(Row resume, Request r) {
		for (String key : new String[] {"workExperience", "hopeJob", "jobRequirement"}) {
			resume.put(key, r.text(key));
		}
		resume.put("hopePlaceId", r.text("hopePlace"));
		resume.put("hopePlace", Views.placeNames(r.text("hopePlace")));
		resume.put("currentState", r.number("currentState", 1));
	}

	private Object updateWork(Request r) {
		Row resume = store.find("resumes", "uid", r.text("uid"));
		if (resume == null) {
			return new Answer(ErrorCode.FAIL);
		}
		workInfo(resume, r);
		resume.put("updateTime", Store.now());
		return Answer.ok().with("updateTime", resume.text("updateTime"));
	}

	private Object updateLocation(Request r) {
		Row user = store.get("users", r.text("uid"));
		if (user == null) {
			return new Answer(ErrorCode.FAIL);
		}
		user.put("lat", r.text("lat"));
		user.put("lng", r.text("lng"));
		return Answer.ok();
	}

	private Object getWorkExpList(Request r) {
		if (store.get("users", r.arg(0)) == null) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("workExpList", store.where("workExperiences", "uid", r.arg(0)));
	}

	private Object delWorkExp(Request r) {
		return new Answer(store.delete("workExperiences", r.arg(0)) ? ErrorCode.NO_ERROR : ErrorCode.FAIL);
	}

	private Object addWorkExp(Request r) {
		if (!r.has("uid", "companyName", "job", "startTime")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		Row row = new Row().with("uid", r.number("uid", 0));
		for (String key : new String[] {"companyName", "job", "startTime", "endTime", "jobDesc"}) {
			row.put(key, r.text(key));
		}
		store.insert("workExperiences", row);
		return Answer.ok();
	}

	/** The user as the app reads it (entity User), without the password. */
	public static Row user(Row user) {
		Row copy = new Row(user);
		copy.remove("userPsw");
		for (String key : new String[] {"userName", "name", "phone", "photo", "sex", "birth", "birthplace", "education",
				"martialStatus"}) {
			copy.put(key, user.text(key));
		}
		return copy;
	}

	private Object queryById(Request r) {
		Row user = store.get("users", r.text("id"));
		return user == null ? new Answer(ErrorCode.FAIL) : Answer.ok().with("user", user(user));
	}

	private Object updateRegistInfo(Request r) {
		Row resume = store.find("resumes", "uid", r.text("id"));
		if (resume == null || !r.has("name")) {
			return new Answer(ErrorCode.FAIL);
		}
		basicInfo(resume, r);
		resume.put("updateTime", Store.now());
		return Answer.ok().with("updateTime", resume.text("updateTime"));
	}

	/** The older one-go registration: account, basic info, work info and up to three photos. */
	private Object register1(Request r) {
		if (!r.has("userName", "userPsw", "phone")) {
			return new Answer(ErrorCode.FAIL);
		}
		Answer taken = UserApi.taken(store, r.text("phone"), r.text("userName"));
		if (taken != null) {
			return taken;
		}
		Row user = UserApi.addUser(store, r.text("userName"), r.text("userPsw"), r.text("phone"), r.text("recommended"),
				r.number("deviceType", 0));
		Row resume = store.find("resumes", "uid", user.id());
		basicInfo(resume, r);
		workInfo(resume, r);
		if (r.has("photo")) {
			UserApi.saveHead(store, user, r.text("photo"));
		}
		for (String key : new String[] {"photo2", "photo3"}) {
			store.saveImage(resume, key, r.text(key), "upload/user/" + user.id() + "/photo/");
		}
		return Answer.ok();
	}
}
