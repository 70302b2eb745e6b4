/*
 * Stand-in: the licence and account web service (licence activation, usage tokens, account
 * sign-in and registration). It refuses every key, token and sign-in, so the program runs as its
 * free edition; it never issues a licence.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * {@code java stubs.LicenseServiceStub [port]}: listens on 127.0.0.1 (port 17481 by default) and
 * answers every request with 403 and a JSON error.
 */
public final class LicenseServiceStub {

	static final int DEFAULT_PORT = 17481;
	static final String REFUSAL = "{\"error\":\"refused\",\"message\":"
			+ "\"This licence service stand-in refuses every licence key, token and sign-in.\"}";

	private LicenseServiceStub() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	/**
	 * Starts the service; 0 picks a free port.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", LicenseServiceStub::refuse);
		server.start();
		System.out.println("Licence service stand-in on 127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	private static void refuse(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(403, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
