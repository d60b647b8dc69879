/*
 * before() starts a JDK HttpServer on a free loopback port, points shop.url at it and nulls the
 * shared Globals; after() frees held requests and stops the server. Tests fill replies and held,
 * then read requests. await pumps the main looper so the app's callbacks run.
 */
package az.myapps.mobilemagazine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import az.myapps.mobilemagazine.utils.Globals;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The tests' local shop server, a rule: each path answers the body that the test set (500 with a
 * plain text body when none is set), and every request is kept as "path?query" or "path body".
 * A path in held answers only once the test counts its latch down.
 * Starting it points AppHttpClient at it and clears the shared state.
 */
public class TestShop extends ExternalResource {
	public final Map<String, byte[]> replies = new ConcurrentHashMap<>();
	public final List<String> requests = new CopyOnWriteArrayList<>();
	public final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();
	private HttpServer server;

	@Override
	protected void before() throws IOException {
		// Port 0 lets the system choose a free port, which is read back after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Dropping the leading slash gives keys like products/list, the same relative paths
			// the app passes.
			String path = exchange.getRequestURI().getPath().substring(1);
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// With a query the record is path?query; otherwise it is the path, a space and the
			// body. Both forms are URL-decoded, so a bodiless GET ends in a trailing space.
			requests.add(URLDecoder.decode(path + (query != null ? "?" + query : " " + body), "UTF-8"));
			CountDownLatch hold = held.get(path);
			if (hold != null)
				try { hold.await(); } catch (InterruptedException e) { throw new IOException(e); }
			byte[] reply = replies.get(path);
			int status = reply == null ? 500 : 200;
			if (reply == null) reply = "Server error".getBytes();
			exchange.sendResponseHeaders(status, reply.length);
			try (OutputStream out = exchange.getResponseBody()) { out.write(reply); }
		});
		// A cached pool lets other requests be answered while a held one waits.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.setProperty("shop.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		Globals.catList = null;
		Globals.historyList = null;
		Globals.paymentParams = null;
		Globals.cur_prod = null;
	}

	public void reply(String path, String json) {
		replies.put(path, json.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	protected void after() {
		// Releasing every latch frees blocked handlers, so stopping does not hang on them.
		held.values().forEach(CountDownLatch::countDown);
		server.stop(0);
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// 250 rounds of 20 ms make the five seconds. The looper is idled before each check so that
		// posted callbacks have run.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
