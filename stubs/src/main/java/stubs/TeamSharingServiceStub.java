/*
 * Stand-in: the team-sharing web service (shared folders, members, invitations, Quick Share). It
 * serves only signed-in users, and since the account stand-in refuses every sign-in, it refuses
 * every request.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * {@code java stubs.TeamSharingServiceStub [port]}: listens on 127.0.0.1 (port 17482 by default,
 * the program's t3.sharing.url is http://127.0.0.1:17482/sharing) and answers every request with
 * 401 and a JSON error.
 */
public final class TeamSharingServiceStub {

	static final int DEFAULT_PORT = 17482;
	static final String REFUSAL = "{\"error\":\"unauthorized\",\"message\":"
			+ "\"This team-sharing service stand-in serves no one: sign-in is refused.\"}";

	private TeamSharingServiceStub() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	/**
	 * Starts the service; 0 picks a free port.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", TeamSharingServiceStub::refuse);
		server.start();
		System.out.println("Team-sharing service stand-in on 127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	private static void refuse(HttpExchange exchange) throws IOException {
		exchange.getRequestBody().readAllBytes();
		byte[] body = REFUSAL.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(401, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
