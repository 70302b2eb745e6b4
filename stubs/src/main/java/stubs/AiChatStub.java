/*
 * Stand-in: the hosted chat service that the AI helper (t3.eldanex.gui.aihelper.service.ChatService)
 * sends its prompts to with the user's own key (setting t3.ai.url, http://127.0.0.1:17490/v1 by
 * default). No model: each chat completion request is answered with a find built from its prompt,
 * on the collection that the prompt names, whose filter asks for the first field (other than _id)
 * that the prompt lists.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bson.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * {@code java stubs.AiChatStub [port]}: POST .../chat/completions answers one choice whose
 * content is the find of {@link #answer(String)}.
 */
public final class AiChatStub {

	static final int DEFAULT_PORT = 17490;

	private static final Pattern COLLECTION = Pattern.compile("Collection name: '([^'\\n]*)");
	private static final Pattern FIELD = Pattern.compile(" ([^\\s(]+)\\(\\w+\\)");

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
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().endsWith("/chat/completions")) {
				Document message = new Document("role", "assistant").append("content", answer(request));
				send(exchange, 200, new Document("id", "stand-in").append("object", "chat.completion").append("created", 0)
						.append("model", "stand-in")
						.append("choices", List.of(new Document("index", 0).append("message", message).append("finish_reason", "stop")))
						.append("usage", new Document("prompt_tokens", 0).append("completion_tokens", 0).append("total_tokens", 0))
						.toJson());
			} else {
				send(exchange, 404, "{\"error\":{\"message\":\"not found\"}}");
			}
		});
		server.start();
		System.out.println("AI chat service stand-in on 127.0.0.1:" + server.getAddress().getPort());
		return server;
	}

	/**
	 * The answer to the request's messages: a fenced find on the collection that they name, e.g.
	 * db.getCollection("orders").find({"qty": {"$exists": true}}) for a prompt listing
	 * "Collection name: 'orders" and "Fields: _id(NUMBER_INT) qty(NUMBER_INT)".
	 */
	static String answer(String request) {
		StringBuilder prompt = new StringBuilder();
		for (Document message : Document.parse(request).getList("messages", Document.class)) {
			prompt.append(message.get("content")).append('\n');
		}
		Matcher collection = COLLECTION.matcher(prompt);
		Matcher field = FIELD.matcher(prompt);
		String name = null;
		while (name == null && field.find()) {
			name = "_id".equals(field.group(1)) ? null : field.group(1);
		}
		String filter = name == null ? "{}" : new Document(name, new Document("$exists", true)).toJson();
		return "```javascript\ndb.getCollection(\"" + (collection.find() ? collection.group(1) : "collection") + "\").find(" + filter + ")\n```";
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
