/*
 * Robolectric tests for the renderer's slot-based HTTP transfers against a loopback server. Each
 * request runs in a numbered slot, and javaHttpResult reads -1 while it is in progress. The tests
 * expect 0 for success, 1 for failure and 2 after a cancel. javaHttpData gives the body, except
 * for streamed transfers, where it is null.
 */
package com.elritia.ChainSurfer;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * 300 KiB plus 7 bytes, filled with i * 31, so a truncated or reordered copy fails the array
	 * comparison.
	 */
	private final byte[] big = new byte[300 * 1024 + 7];
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private DemoRenderer renderer;

	/** /big: 300 KiB; /missing: 404; /slow: waits for release; anything else echoes the request body. */
	@Before
	public void serve() throws Exception {
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 31);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The request body is read before the response is sent, which lets the echo path
			// return the POST data. For /slow, the handler then blocks until release is counted
			// down.
			byte[] body = path.equals("/big") ? big : exchange.getRequestBody().readAllBytes();
			if (path.equals("/slow"))
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			// A length of -1 marks an empty echo as having no body.
			exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		renderer = Host.renderer(GameStart.launch().get());
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private int result(int slot) throws Exception {
		Host.await(() -> renderer.javaHttpResult(slot) != -1);
		return renderer.javaHttpResult(slot);
	}

	@Test
	public void getPostAndErrorStatus() throws Exception {
		renderer.javaHttpStart(0, base + "/big", null, false);
		renderer.javaHttpStart(1, base + "/echo", "score=42".getBytes(), false);
		renderer.javaHttpStart(7, base + "/missing", null, false);
		assertEquals(0, result(0));
		assertArrayEquals(big, renderer.javaHttpData(0));
		assertEquals(0, result(1));
		assertEquals("score=42", new String(renderer.javaHttpData(1)));
		assertEquals(1, result(7));
		assertNull(renderer.javaHttpData(7));
	}

	@Test
	public void cancelledAndStreamedDownloads() throws Exception {
		renderer.javaHttpStart(2, base + "/slow", null, false);
		assertEquals(-1, renderer.javaHttpResult(2));
		// The cancel happens while the server still holds the request. Releasing afterwards lets
		// the handler finish, yet the slot must still report 2.
		renderer.javaHttpCancel(2);
		release.countDown();
		assertEquals(2, result(2));
		renderer.javaHttpStart(3, base + "/big", null, true);
		assertEquals(0, result(3));
		assertNull(renderer.javaHttpData(3));
		// After exit, a new streamed transfer in the same slot is expected to fail with 1.
		renderer.exit();
		renderer.javaHttpStart(3, base + "/big", null, true);
		assertEquals(1, result(3));
	}
}
