/*
 * Stand-in: the update check service that t3.utils.online.updates.UpdateManager asks (setting
 * t3.updates.url, http://127.0.0.1:17480/updates by default). It answers "no newer version"
 * (204), or, when started with a version, offers that version with a small installer script that
 * only prints that it ran.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * {@code java stubs.UpdateServiceStub [port [offeredVersion]]}: GET /updates?version=V answers 204
 * when nothing newer is offered, else a JSON object with "version", "message" and "download";
 * GET /updates/installer serves the installer.
 */
public final class UpdateServiceStub {

	static final int DEFAULT_PORT = 17480;

	private UpdateServiceStub() {
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : null);
	}

	/**
	 * Starts the service; 0 picks a free port.
	 *
	 * @param offeredVersion the version to offer, or null to offer none
	 */
	public static HttpServer start(int port, String offeredVersion) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		int bound = server.getAddress().getPort();
		server.createContext("/updates", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/installer")) {
				send(exchange, 200, "application/octet-stream",
						"#!/bin/sh\necho \"Update installer stand-in: version " + offeredVersion + " installed\"\n");
			} else if (offeredVersion == null) {
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			} else {
				send(exchange, 200, "application/json", "{\"version\":\"" + offeredVersion + "\",\"message\":\"Version "
						+ offeredVersion + " is available\",\"download\":\"http://127.0.0.1:" + bound
						+ "/updates/installer\"}");
			}
		});
		server.start();
		System.out.println("Update service stand-in on 127.0.0.1:" + bound);
		return server;
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}
}
