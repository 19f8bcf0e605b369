/*
 * Runs a local HttpServer that records each request as method, URI and body, and answers
 * {"result":1}. Define.Server is pointed at its /meet/mobile/ path. Each test builds a request
 * through RequestWebDao or RequestWeb and reads the single message the handler receives.
 */
package pkg.zerahan.meet_zrh.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pkg.zerahan.meet_zrh.data.Define;

/** The request building that every job rests on: method, path and body as they reach the server. */
@RunWith(RobolectricTestRunner.class)
public class RequestWebDaoTest {

	private HttpServer server;
	private final List<String> seen = new ArrayList<String>();
	private final List<Message> replies = new ArrayList<Message>();
	private final Handler handle = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The server thread adds entries while the test thread reads them, so additions lock
			// on the list.
			synchronized (seen) {
				seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			}
			byte[] reply = "{\"result\":1}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.close();
		});
		server.start();
		// Define.Server is static, so it is set again before every test to this run's port.
		Define.Server = "http://127.0.0.1:" + server.getAddress().getPort() + "/meet/mobile/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls like TestImages.await, then also requires exactly one reply.
	 */
	private Message awaitReply() throws InterruptedException {
		for (int i = 0; i < 500 && replies.isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, replies.size());
		return replies.get(0);
	}

	@Test
	public void insertPostsTheBundleAsAFormBody() throws Exception {
		Bundle item = new Bundle();
		item.putString("userName", "홍 길동 & a=b");
		new RequestWebDao(handle, 5, "user").insert(item);

		Message reply = awaitReply();
		assertEquals(5, reply.what);
		assertEquals("{\"result\":1}", reply.obj.toString());
		// UTF-8 percent-encoding is applied to the Korean text, with spaces as %20, & as %26 and =
		// as %3D, so the whole value stays one field.
		assertEquals("POST /meet/mobile/user userName=%ED%99%8D%20%EA%B8%B8%EB%8F%99%20%26%20a%3Db", seen.get(0));
	}

	@Test
	public void updateIsAPostWithTheMethodOverride() throws Exception {
		Bundle item = new Bundle();
		item.putString("userIdx", "3");
		new RequestWebDao(handle, 2, "user").update(item);

		awaitReply();
		// An update is sent as a POST with _method=PUT and properties=properties ahead of the
		// bundle's own fields.
		assertEquals("POST /meet/mobile/user _method=PUT&properties=properties&userIdx=3", seen.get(0));
	}

	@Test
	public void selectAndDeleteJoinTheSegmentsAsAPath() throws Exception {
		// With base "noti/" and the segments "" and "7", the expected path is noti/7. The trailing
		// space in the record means the DELETE carried an empty body.
		RestUrlData path = new RestUrlData();
		path.add("");
		path.add("7");
		new RequestWebDao(handle, 1, "noti/").delete(path);
		assertEquals(1, awaitReply().what);
		assertEquals("DELETE /meet/mobile/noti/7 ", seen.get(0));

		replies.clear();
		RestUrlData user = new RestUrlData();
		user.add("01012345678");
		new RequestWebDao(handle, 0, "user").select(user);
		awaitReply();
		assertEquals("GET /meet/mobile/user/01012345678 ", seen.get(1));
	}

	@Test
	public void aFailedRequestReachesTheHandlerAsMinusOne() throws Exception {
		// With the server stopped before the request, the failure still reaches the handler, as
		// what -1 with exception text in obj.
		server.stop(0);
		new RequestWebDao(handle, 4, "user").insert(new Bundle());
		Message reply = awaitReply();
		assertEquals(-1, reply.what);
		assertTrue(reply.obj.toString().contains("Exception"));
	}

	@Test
	public void methodCodesMapToHttpMethods() throws Exception {
		// Method code 1 sends a GET with no body. The lines below map codes 1 to 4 to GET, POST,
		// PUT and DELETE, and any other code to null.
		new RequestWeb(handle, 3).requestJson(Define.Server + "meet", 1, "");
		awaitReply();
		assertEquals("a GET sends no body", "GET /meet/mobile/meet ", seen.get(0));
		RequestWeb web = new RequestWeb(handle);
		assertEquals("GET", web.methodToString(1));
		assertEquals("POST", web.methodToString(2));
		assertEquals("PUT", web.methodToString(3));
		assertEquals("DELETE", web.methodToString(4));
		assertNull(web.methodToString(5));
	}
}
