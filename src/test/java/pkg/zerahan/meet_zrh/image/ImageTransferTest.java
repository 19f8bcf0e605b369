/*
 * Runs a local HttpServer on a free port that counts hits per path. It answers image paths with a
 * PNG whose width and height are the digits in the path, and records upload bodies. The tests use
 * LRUCache_Handler and HttpFileUpload and judge the results by the widths of ImageView drawables
 * and by the Handler messages received.
 */
package pkg.zerahan.meet_zrh.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pkg.zerahan.meet_zrh.TestImages;

/** The image loader's memory, file and URL order with its guard for a re-bound row, and the upload's replies. */
@RunWith(RobolectricTestRunner.class)
public class ImageTransferTest {
	private HttpServer server;
	private String base;
	/**
	 * A concurrent map, because the cached thread pool can serve several requests at once.
	 */
	private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
	/**
	 * Holds every /slow request until released. stop releases it too, so no server thread is left
	 * waiting when the server stops.
	 */
	private final CountDownLatch slowGate = new CountDownLatch(1);
	private final List<String> uploads = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
			byte[] body;
			if (path.equals("/upload")) {
				// ISO-8859-1 maps each byte to one char, so the multipart body can be searched for
				// its ASCII parts and the file bytes.
				uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
				body = "{\"fileIdx\":[{\"imgIdx\":9}]}".getBytes(StandardCharsets.UTF_8);
			} else {
				if (path.startsWith("/slow"))
					try {
						slowGate.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				// All non-digits are stripped, so /img/7 gives a 7×7 image and /slow/3 gives 3×3.
				// A path with no digits would throw NumberFormatException.
				int size = Integer.parseInt(path.replaceAll("\\D", ""));
				body = TestImages.png(size, size);
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		slowGate.countDown();
		server.stop(0);
	}

	private static int shownWidth(ImageView view) {
		// Returns -1 while no drawable is set. Otherwise it expects a BitmapDrawable.
		return view.getDrawable() == null ? -1 : ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void loaderGoesFromMemoryToFileToUrl() throws Exception {
		int size = 7;
		String url = base + "/img/" + size;
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		// The first load through the shared instance has to fetch the URL, which counts one hit.
		LRUCache_Handler.getInstance().setImage(url, first);
		TestImages.await(() -> shownWidth(first) == size);
		assertEquals(1, hits.get("/img/" + size).get());

		ImageView fromMemory = new ImageView(RuntimeEnvironment.getApplication());
		LRUCache_Handler.getInstance().setImage(url, fromMemory);
		// Read without await: the image held in memory by the same instance must be set
		// synchronously.
		assertEquals(size, shownWidth(fromMemory));

		ImageView fromFile = new ImageView(RuntimeEnvironment.getApplication());
		// A separate instance must also show the image without going back to the URL, so the hit
		// count stays 1.
		new LRUCache_Handler().setImage(url, fromFile);
		TestImages.await(() -> shownWidth(fromFile) == size);
		assertEquals("neither memory nor file went back to the URL", 1, hits.get("/img/" + size).get());
	}

	@Test
	public void aLateDownloadDoesNotOverwriteARowBoundToAnotherUrl() throws Exception {
		ImageView row = new ImageView(RuntimeEnvironment.getApplication());
		LRUCache_Handler loader = new LRUCache_Handler();
		// The same row is bound first to a held URL and then to /img/5. The second image must show
		// while the first download is still blocked.
		loader.setImage(base + "/slow/3", row);
		loader.setImage(base + "/img/5", row);
		TestImages.await(() -> shownWidth(row) == 5);

		slowGate.countDown();
		TestImages.await(() -> hits.containsKey("/slow/3"));
		// Gives the released slow download time to finish and hand its result over before the
		// width is checked.
		Thread.sleep(200);
		TestImages.await(() -> true);
		// The row still shows the 5-pixel image, so the late download was not applied to a row
		// since bound to another URL.
		assertEquals(5, shownWidth(row));
	}

	@Test
	public void uploadSendsTheFileAndTypeAndHandsOnTheReplyOrTheFailure() throws Exception {
		List<Message> got = new ArrayList<Message>();
		Handler handle = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Copies each message, since the original is recycled once handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		File file = File.createTempFile("pick", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write("PICTURE".getBytes(StandardCharsets.UTF_8));
		out.close();

		// The reply reaches the handler with the given what of 3 and the server's body. The
		// multipart body holds the type field, the file name and the file bytes.
		new HttpFileUpload().UploadImage(handle, 3, base + "/upload", "HI", file);
		TestImages.await(() -> got.size() == 1);
		assertEquals(3, got.get(0).what);
		assertEquals("{\"fileIdx\":[{\"imgIdx\":9}]}", got.get(0).obj);
		assertTrue(uploads.get(0).contains("name=\"type\"\r\n\r\nHI\r\n"));
		assertTrue(uploads.get(0).contains("filename=\"" + file.getName() + "\""));
		assertTrue(uploads.get(0).contains("PICTURE"));

		// With a null file, the handler gets what -1 with a non-null obj, and no request reaches
		// the server, so uploads still has one entry.
		new HttpFileUpload().UploadImage(handle, 3, base + "/upload", "HI", null);
		TestImages.await(() -> got.size() == 2);
		assertEquals(-1, got.get(1).what);
		assertNotNull(got.get(1).obj);
		assertEquals(1, uploads.size());
	}
}
