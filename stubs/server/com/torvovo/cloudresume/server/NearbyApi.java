// Part of the backend stand-in (stubs/server, see CloudServer): it replaces the app's backend, which can't be had here.
package com.torvovo.cloudresume.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.torvovo.cloudresume.server.Store.Row;
import com.torvovo.cloudresume.util.ErrorCode;

/** Jobs by place for shake (a random one in the city), scan (within a distance) and the nearby list. */
public class NearbyApi {
	private final Views views;
	private final Random random = new Random();

	public NearbyApi(CloudServer server) {
		views = new Views(server.store());
		server.route("job/shakeJob", this::shakeJob);
		server.route("job/sanJob", this::sanJob);
		server.action("jobServlet", "condition_nearjob", this::nearJob);
	}

	/** A random open job whose workplace names the city ("" = anywhere). */
	private Object shakeJob(Request r) {
		if (r.param("workplace") == null) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		String city = r.text("workplace").trim().replaceAll("市$", "");
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (job.text("workplace").contains(city)) {
				jobs.add(job);
			}
		}
		if (jobs.isEmpty()) {
			return new Answer(ErrorCode.FAIL);
		}
		return Answer.ok().with("job", views.jobItem(jobs.get(random.nextInt(jobs.size()))));
	}

	/** Open jobs within distance km of the point, nearest first. */
	private Object sanJob(Request r) {
		if (!r.has("lat", "lng", "distance")) {
			return new Answer(ErrorCode.PARAMETERS_MISS);
		}
		List<Row> jobs = new ArrayList<Row>();
		for (Row job : views.openJobs()) {
			if (Views.distance(r.decimal("lat"), r.decimal("lng"), job.number("lat"), job.number("lng"))
					<= r.decimal("distance")) {
				jobs.add(job);
			}
		}
		Views.sortByDistance(jobs, r.decimal("lat"), r.decimal("lng"));
		return Answer.ok().with("jobList", views.jobItems(jobs));
	}

	private Object nearJob(Request r) {
		List<Row> jobs = views.openJobs();
		Views.sortByDistance(jobs, r.decimal("ulat"), r.decimal("ulng"));
		return views.servletJobs(jobs, r.number("startIndex", 1), "jobs");
	}
}
