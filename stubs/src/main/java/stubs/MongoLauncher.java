/*
 * Stand-in: the MongoDB server. Starts de.bwaldvogel:mongo-java-server with its in-memory
 * backend on 127.0.0.1, so the program's connections have a server to talk to. Not a MongoDB
 * server: it keeps nothing on disk and knows the commands that mongo-java-server knows.
 */
package stubs;

import java.util.List;

import org.pmw.tinylog.Logger;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.MongoVersion;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

/**
 * Starts the in-memory MongoDB stand-in and keeps it running until the process ends.
 * <p>
 * {@code java stubs.MongoLauncher [port]}: the port defaults to 27017.
 */
public final class MongoLauncher {

	/**
	 * MongoDB 5.0 with its wire version, 13: the Node.js driver inside mongosh, which IntelliShell
	 * runs, refuses servers below wire version 9.
	 */
	static final MongoVersion VERSION = new MongoVersion() {
		@Override
		public List<Integer> getVersionArray() {
			return List.of(5, 0, 0);
		}

		@Override
		public int getWireVersion() {
			return 13;
		}
	};

	/**
	 * The in-memory backend; its collStats reply also says whether the collection is capped, as a
	 * MongoDB server's does (the collection copy reads it).
	 */
	public static class StandInBackend extends MemoryBackend {
		@Override
		public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
			Document reply = super.handleCommand(channel, databaseName, command, query);
			if ("collStats".equalsIgnoreCase(command) && reply != null) {
				reply.putIfAbsent("capped", false);
			}
			return reply;
		}
	}

	private MongoLauncher() {
	}

	/**
	 * Starts a server on 127.0.0.1 and the given port (0 picks a free one).
	 *
	 * @return the running server; {@link MongoServer#getLocalAddress()} tells its port
	 */
	public static MongoServer start(int port) {
		MongoServer server = new MongoServer(new StandInBackend().version(VERSION));
		server.bind("127.0.0.1", port);
		Logger.info("MongoDB stand-in listening on {}", server.getLocalAddress());
		return server;
	}

	public static void main(String[] args) throws InterruptedException {
		MongoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow, "mongo-stand-in-shutdown"));
		Thread.currentThread().join();
	}
}
