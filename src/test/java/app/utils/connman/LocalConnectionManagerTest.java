package app.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.utils.connman.ConnectionManager.ConnectionStore;
import app.utils.connman.model.ServerDescription;
import t3.utils.ssh.SshTunnelConfig;

/**
 * The connection manager's folder rules: names are unique among siblings, a removed folder takes
 * what lies below it, a copy goes into the target folder, and the URI of a connection.
 */
class LocalConnectionManagerTest {

	@BeforeAll
	static void settingsFolder() throws Exception {
		System.setProperty("app.dataDir", Files.createTempDirectory("connections").toString());
	}

	@Test
	void foldersCopiesRemovalAndUri() {
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		LocalConnectionManager manager = new LocalConnectionManager(store);
		UUID root = store.getRootFolder().getId();

		ConnectionInfoBase shop = manager.createFolder("Shop", root);
		assertTrue(manager.folderExists(root, "shop", manager.getDefaultLevel()));
		assertFalse(manager.folderExists(shop.getId(), "Shop", manager.getDefaultLevel()));

		Connection2 orders = new Connection2();
		orders.setName("Orders");
		orders.setParentId(shop.getId());
		orders.setStandaloneServer(new ServerDescription("db.example", 27018));
		store.put(orders);
		assertEquals("mongodb://db.example:27018/", manager.toUri(orders, true, false, false, false).split("\\?")[0]);

		ConnectionInfoBase other = manager.createFolder("Other", root);
		assertTrue(manager.duplicate(orders, other));
		List<Connection2> copies = store.stream().filter(c -> "Copy of Orders".equals(c.getName())).toList();
		assertEquals(other.getId(), copies.get(0).getParentId());

		manager.removeConnections(List.of(shop));
		assertNull(store.get(orders.getId()));
		assertEquals(copies.get(0).getId(), store.get(copies.get(0).getId()).getId());
	}

	@Test
	void aCopysSshServerIsItsOwn() {
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		LocalConnectionManager manager = new LocalConnectionManager(store);
		Connection2 tunnelled = new Connection2();
		tunnelled.setName("Tunnelled");
		SshTunnelConfig tunnel = new SshTunnelConfig();
		tunnel.setServer(new ServerDescription("bastion.example", 22));
		tunnelled.setSshTunnelConfig(tunnel);
		store.put(tunnelled);
		assertTrue(manager.duplicate(tunnelled, null));
		Connection2 copy = store.stream().filter(c -> "Copy of Tunnelled".equals(c.getName())).findFirst().get();

		copy.getSshTunnel().setPort(2222);
		assertEquals(22, store.get(tunnelled.getId()).getSshTunnel().getPort());
		store.removeAll(List.of(tunnelled.getId(), copy.getId()));
	}

	@Test
	void aFileThatCannotBeReadLeavesTheConnectionsToBeSavedAgain() throws Exception {
		ConnectionStore store = ConnectionManager.getInstance().getConnections();
		Connection2 orders = new Connection2();
		orders.setName("Orders");
		store.put(orders);
		Files.writeString(app.utils.AppDataLocations.resolve("connections.xml"), "<list><broken");

		store.reload();
		assertEquals("Orders", store.get(orders.getId()).getName());
		// nor can one that names a type the connections never hold
		Files.writeString(app.utils.AppDataLocations.resolve("connections.xml"), "<list><org.apache.commons.lang3.mutable.MutableBoolean/></list>");
		store.reload();
		assertEquals("Orders", store.get(orders.getId()).getName());
		store.removeAll(List.of(orders.getId()));
	}
}
