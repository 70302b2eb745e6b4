package t3.utils.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.model.ServerDescription;
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import t3.utils.permission.Action;
import t3.utils.permission.Role;

/**
 * The role callbacks of the user and role manager: results and failures reach the callers in the
 * order they expect. A new privilege offers the actions of the server's version.
 */
class AuthManagerTest {

	private MongoServer server;
	private OpenConnection connection;

	@BeforeEach
	void start() {
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		Connection2 config = new Connection2();
		config.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
		connection = new OpenConnection(config);
		connection.getDatabase("shop").getCollection("items").insertOne(new Document("a", 1));
	}

	@AfterEach
	void stop() {
		connection.close();
		server.shutdownNow();
	}

	@Test
	void failedDropHandsTheDroppedRolesTheFailingRoleAndTheError() throws Exception {
		Role role = new Role("reader", "shop");
		CompletableFuture<Object[]> failure = new CompletableFuture<>();

		new AuthManager().dropRolesAsync(connection, List.of(role), dropped -> failure.complete(null),
				(dropped, failed, error) -> failure.complete(new Object[] { dropped, failed, error }), Runnable::run);

		Object[] args = failure.get(60, TimeUnit.SECONDS);
		assertEquals(List.of(), args[0]);
		assertSame(role, args[1]);
		assertInstanceOf(Throwable.class, args[2]);
	}

	@Test
	void failedGranteeLoadHandsTheGranteesFoundSoFarAndTheError() throws Exception {
		CompletableFuture<Object[]> failure = new CompletableFuture<>();

		new AuthManager().fetchRoleAsync(connection, new Role("reader", "shop"), true,
				loaded -> failure.complete(new Object[] { loaded }),
				(loaded, error) -> failure.complete(new Object[] { loaded, error }), Runnable::run);

		Object[] args = failure.get(60, TimeUnit.SECONDS);
		assertEquals(2, args.length);
		assertEquals(List.of(), args[0]);
		assertInstanceOf(Throwable.class, args[1]);
	}

	@Test
	void aNewPrivilegeOffersTheActionsOfTheServersVersion() {
		List<Action> actions = new AuthManager().listAvailableActions(connection);

		Action find = actions.stream().filter(action -> action.getName().equals("find")).findFirst().orElseThrow();
		assertTrue(find.getDescription().startsWith("Read documents"));
		// The in-memory server reports 5.0: resync, gone after 4.0, is not offered.
		assertTrue(actions.stream().anyMatch(action -> action.getName().equals("reshardCollection")));
		assertTrue(actions.stream().noneMatch(action -> action.getName().equals("resync")));
	}
}
