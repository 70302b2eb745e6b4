package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.InetSocketAddress;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;

import app.utils.connman.model.ServerDescription;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * What the profiler and the tabs ask of an open connection: its primary, the user's role and the
 * colours of the names below it.
 */
class OpenConnectionTest {

	@Test
	void primaryIsTheServerConnectedToAndAnUnauthenticatedUserHasNoRole() {
		MongoServer server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		Connection2 config = new Connection2();
		config.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
		OpenConnection connection = new OpenConnection(config);
		try {
			connection.getDatabaseNames();

			assertEquals(new ServerDescription("127.0.0.1", address.getPort()), connection.getPrimary());
			assertNull(connection.getRole());
		} finally {
			connection.close();
			server.shutdownNow();
		}
	}

	@Test
	void tabColourComesFromTheLongestColouredPathElseTheConnectionColour() {
		Connection2 config = new Connection2();
		config.getColorSettings().colorMap.put("shop/$Collections", new RGB(1, 2, 3));
		config.getColorSettings().colorMap.put("shop/$Collections/orders", new RGB(4, 5, 6));
		OpenConnection connection = new OpenConnection(config);

		assertEquals(new RGB(4, 5, 6), connection.getColorScheme().getColor("shop", "$Collections", "orders").getRGB());
		assertEquals(new RGB(1, 2, 3), connection.getColorScheme().getColor("shop", "$Collections", "items").getRGB());
		assertNull(connection.getColorPalette().getColor("shop", "$System", "system.views"));

		config.getColor().setValue("#0a0b0c");
		assertEquals(new RGB(10, 11, 12), connection.getColorScheme().getColor("other").getRGB());
	}
}
