// Stand-in for the app's backend, which can't be had here: the HTTP server and its routing (see the class comment).
package com.torvovo.cloudresume.server;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend (".../cloudresume_db/restful/..."), which cannot be had: a small HTTP server on
 * 127.0.0.1 whose answers are computed from an in-memory {@link Store} (loaded from seed.json at each start) and the
 * request. Tests and the start run it and point HttpUtils_2 at {@link #origin()} through the system property
 * "cloudresume.server".
 *
 * Routing: the path after "/restful/" (whatever comes before it), or a path ending in "/personCenter" without it
 * (HrPayActivity's). A "*Servlet" path or "personCenter" is routed by its "action" parameter; any other path by its
 * first two segments, the segments after them being the route's arguments (e.g. "base/getSms2/{phone}"). Unknown
 * routes answer 404. Any other path is an uploaded file, answered with the bytes the store keeps (404 when never
 * uploaded); a screen that puts its image host before a full URL asks for "/http://host/path", the same file.
 * Each area registers its routes in its own *Api class, one line below.
 */
public class CloudServer {

	/** One endpoint. Answers a Map (sent as JSON), a String (sent as plain text), bytes (a JPEG) or null (404). */
	public interface Route {
		Object answer(Request request);
	}

	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private final int port;
	private final Store store = new Store();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private HttpServer server;

	public CloudServer(int port) {
		this.port = port;
		new UserApi(this);
		new JobApi(this);
		new JobServletApi(this);
		new CompanyApi(this);
		new ResumeApi(this);
		new ComApi(this);
		new ComJobApi(this);
		new ComResumeApi(this);
		new PayApi(this);
		new FriendApi(this);
		new CircleApi(this);
		new InviteApi(this);
		new ActivityApi(this);
		new NewsApi(this);
		new NearbyApi(this);
	}

	public Store store() {
		return store;
	}

	/** Registers a path route of two segments, e.g. "user/login" or "base/getSms2" (arguments follow in the path). */
	public void route(String path, Route route) {
		routes.put(path, route);
	}

	/** Registers a servlet action, e.g. ("jobServlet", "condition_more"); action "" = a request without one. */
	public void action(String servlet, String action, Route route) {
		routes.put(servlet + "?" + action, route);
	}

	public void start() throws IOException {
		store.load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** e.g. "http://127.0.0.1:18280" */
	public String origin() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		String body;
		byte[] file = null;
		try {
			Request request = new Request(exchange);
			Route route = find(request);
			Object answer = route == null ? null : route.answer(request);
			if (answer == null) {
				status = 404;
				type = "text/plain; charset=UTF-8";
				body = "no such route: " + exchange.getRequestURI();
			} else if (answer instanceof byte[]) {
				type = "image/jpeg";
				body = "";
				file = (byte[]) answer;
			} else if (answer instanceof String) {
				type = "text/plain; charset=UTF-8";
				body = (String) answer;
			} else {
				body = GSON.toJson(answer);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain; charset=UTF-8";
			body = String.valueOf(e);
		}
		byte[] bytes = file != null ? file : body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Route find(Request request) {
		int restful = request.path.lastIndexOf("/restful/");
		if (restful < 0 && !request.path.endsWith("/personCenter")) {
			return r -> store.file(r.path.replaceFirst("^/(\\w+://[^/]+/)?", ""));
		}
		String name = request.path.substring(restful < 0 ? request.path.lastIndexOf('/') + 1
				: restful + "/restful/".length());
		List<String> segments = Arrays.asList(name.replaceAll("^/+|/+$", "").split("/+"));
		String first = segments.get(0);
		if (first.endsWith("Servlet") || first.equals("personCenter")) {
			String action = request.param("action");
			return routes.get(first + "?" + (action == null ? "" : action));
		}
		if (segments.size() < 2) {
			return null;
		}
		request.args = segments.subList(2, segments.size());
		return routes.get(first + "/" + segments.get(1));
	}
}
