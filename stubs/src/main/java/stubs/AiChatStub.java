/*
 * Stand-in: the hosted chat service that the AI helper (t3.eldanex.gui.aihelper.service.ChatService)
 * sends its prompts to with the user's own key (setting t3.ai.url, http://127.0.0.1:17490/v1 by
 * default). Every chat completion request gets the same plain answer; no prompt is read.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * {@code java stubs.AiChatStub [port]}: POST .../chat/completions answers one choice whose
 * content is {@link #ANSWER}.
 */
public final class AiChatStub {

	static final int DEFAULT_PORT = 17490;

	static final String ANSWER = "The AI helper stand-in answers every question the same way: db.getCollection(\\\"collection\\\").find({})";

	private AiChatStub() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	/**
	 * Starts the service; 0 picks a free port.
	 */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
				send(exchange, 200, "{\"id\":\"stand-in\",\"object\":\"chat.completion\",\"created\":0,\"model\":\"stand-in\","
						+ "\"choices\":[{\"index\":0,\"message\":{\"role\":\"assistant\",\"content\":\"" + ANSWER + "\"},"
						+ "\"finish_reason\":\"stop\"}],\"usage\":{\"prompt_tokens\":0,\"completion_tokens\":0,\"total_tokens\":0}}");
			} else {
				send(exchange, 404, "{\"error\":{\"message\":\"not found\"}}");
			}
		});
		server.start();
		System.out.println("AI chat service stand-in on 127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
