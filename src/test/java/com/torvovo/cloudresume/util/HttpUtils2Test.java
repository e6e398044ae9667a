/*
 * Tests HttpUtils_2 against a local JDK HttpServer that echoes each request as one line of method,
 * path with query, Content-Type and body, so an assert sees exactly what was sent. Before each
 * test SERVER_PROPERTY points at that server, and the asserts show that only the path and query of
 * the caller's URL survive, whatever host and port it named. After each test the property is
 * cleared and the server stopped, so the redirect does not reach other tests.
 */
package com.torvovo.cloudresume.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** The cloudresume.server rule: every request goes to that origin, path and query kept. */
public class HttpUtils2Test {

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build the property
		// value.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String uri = exchange.getRequestURI().toString();
			String answer = exchange.getRequestMethod() + " " + uri + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			// Any path starting with /broken answers 500 with the same echo, so a failed status
			// can be told apart from a body.
			exchange.sendResponseHeaders(uri.startsWith("/broken") ? 500 : 200, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
		server.start();
		System.setProperty(HttpUtils_2.SERVER_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		System.clearProperty(HttpUtils_2.SERVER_PROPERTY);
		server.stop(0);
	}

	@Test
	public void requestsGoToTheServerWithPathAndQueryKept() throws Exception {
		JSONObject json = new JSONObject().put("userName", "13800000000");
		assertEquals("POST /cloudresume_db/restful/user/login?v=1 application/json; charset=UTF-8 {\"userName\":\"13800000000\"}",
				HttpUtils_2.requestByPost("http://203.0.113.10:8280/cloudresume_db/restful/user/login?v=1", json));

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("action", "feedback");
		map.put("content", "好 的");
		// The null-valued job entry is dropped from the form body, and 好 的 is sent as UTF-8
		// percent escapes with + for the space.
		map.put("job", null);
		assertEquals("POST /app_db/userServlet application/x-www-form-urlencoded; charset=UTF-8 "
				+ "action=feedback&content=%E5%A5%BD+%E7%9A%84",
				HttpUtils_2.requestByPost("http://backend.example/app_db/userServlet", map));

		// A GET sends no Content-Type, so getFirst gives null in the echo, and the empty body
		// leaves the line ending in a space.
		assertEquals("GET /cloudresume_db/restful/user/sms/138 null ",
				HttpUtils_2.requestByGet("http://203.0.113.1:8280/cloudresume_db/restful/user/sms/138"));
		// A URL with no port and a POST with no payload are redirected the same way.
		assertTrue(HttpUtils_2.requestByPost("http://203.0.113.10/restful/resume/flush/7").startsWith("POST /restful/resume/flush/7 "));
	}

	@Test
	public void failureGivesNullAndNoSettingKeepsTheUrl() {
		// The server answers 500 here, and the call returns null instead of the echoed body.
		assertNull(HttpUtils_2.requestByGet("http://203.0.113.10:8280/broken"));
		// Once the property is cleared, toServer returns the URL unchanged.
		System.clearProperty(HttpUtils_2.SERVER_PROPERTY);
		assertEquals("http://203.0.113.10:8280/a/b?c=d", HttpUtils_2.toServer("http://203.0.113.10:8280/a/b?c=d"));
	}
}
