/*
 * Stand-in for the upload server that AppHost.uploadFile sends to, which can't be had here: an
 * HTTP server on loopback. PUT /upload/<key>?name=<file> keeps the body under the key and answers
 * with what it stored; GET /upload/<key> gives the stored bytes back.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadServer {
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final HttpServer server;

	/** Starts on a free loopback port. */
	public UploadServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/upload/", this::handle);
		server.start();
	}

	/** The address to hand to AppHost. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestURI().getPath().substring("/upload/".length());
		byte[] answer;
		int status = 200;
		if ("PUT".equals(exchange.getRequestMethod())) {
			byte[] data = exchange.getRequestBody().readAllBytes();
			files.put(key, data);
			answer = ("stored " + key + " " + exchange.getRequestURI().getQuery() + " "
					+ exchange.getRequestHeaders().getFirst("Content-Type") + " " + data.length + " bytes")
					.getBytes("UTF-8");
		} else if (files.containsKey(key)) {
			answer = files.get(key);
		} else {
			status = 404;
			answer = ("no file " + key).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}
}
