/*
 * Checks that the connection factory, given a saved connection and the description of one server,
 * opens a client on that server alone, and that a server nobody listens on makes it throw a
 * ConnectionException.
 */
package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

import org.bson.Document;
import org.junit.jupiter.api.Test;

import app.utils.connman.model.ServerDescription;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * Connecting the profiler to one member of a saved connection.
 */
class ConnectionFactoryTest {

	@Test
	void memberConnectionGoesToThatServerAlone() throws Exception {
		// An in-memory MongoDB server; bind() with no address picks a free local port, read back
		// from the returned address.
		MongoServer server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		Connection2 saved = new Connection2();
		// The saved connection claims to be a replica set, yet the factory must still talk only to
		// the member it is given.
		saved.setClusterKind(ClusterKind.REPLICA_SET);
		ServerDescription member = new ServerDescription("127.0.0.1", address.getPort());
		OpenConnection connection = ConnectionManager.getInstance().getConnectionFactory().create(saved, null, member);
		try {
			connection.getDatabase("shop").getCollection("items").insertOne(new Document("a", 1));

			assertTrue(connection.getDatabaseNames().contains("shop"));
			// The connection reports the given member as its primary.
			assertEquals(member, connection.getPrimary());
		} finally {
			connection.close();
			server.shutdownNow();
		}
	}

	@Test
	void unreachableMemberFailsWithAConnectionException() throws Exception {
		int port;
		// Port 0 asks the system for a free port; closing the socket at the end of the block
		// leaves nothing listening there.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Connection2 saved = new Connection2();
		// A short selection timeout keeps the expected failure quick.
		saved.setServerSelectionTimeout(500);

		assertThrows(ConnectionException.class, () -> ConnectionManager.getInstance().getConnectionFactory()
				.create(saved, null, new ServerDescription("127.0.0.1", port)));
	}
}
