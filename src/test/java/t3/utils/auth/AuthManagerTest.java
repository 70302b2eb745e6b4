/*
 * Runs AuthManager's role and user calls against an in-memory MongoDB server and checks which
 * callback fires and with what arguments. Each test gets a new server on a free port, a connection
 * to it and a shop database with one document. Asynchronous results are caught in a
 * CompletableFuture and awaited for at most 60 seconds. The rename test uses a second server whose
 * backend answers createUser and dropUser from a list of names, so the test can read what the
 * rename did to the users.
 */
package t3.utils.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;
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
import io.netty.channel.Channel;
import t3.utils.permission.Account;
import t3.utils.permission.Action;
import t3.utils.permission.Role;

/**
 * The role callbacks of the user and role manager: results and failures reach the callers in the
 * order they expect. A new privilege offers the actions of the server's version. A rename that
 * the server refuses keeps the user.
 */
class AuthManagerTest {

	private MongoServer server;
	private OpenConnection connection;

	@BeforeEach
	void start() {
		// bind() without arguments picks a free port, and the returned address carries it; the
		// connection config is pointed at that port, so each test talks to its own empty server.
		server = new MongoServer(new MemoryBackend());
		InetSocketAddress address = server.bind();
		Connection2 config = new Connection2();
		config.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
		connection = new OpenConnection(config);
		// The insert makes the shop database exist on the server before any test runs.
		connection.getDatabase("shop").getCollection("items").insertOne(new Document("a", 1));
	}

	@AfterEach
	void stop() {
		// The client is closed first, then the server; both are made anew for the next test.
		connection.close();
		server.shutdownNow();
	}

	@Test
	void failedDropHandsTheDroppedRolesTheFailingRoleAndTheError() throws Exception {
		Role role = new Role("reader", "shop");
		CompletableFuture<Object[]> failure = new CompletableFuture<>();

		// Success completes the future with null, so a drop that succeeds makes args null and the
		// indexing below throws; the failure callback packs its three arguments in order.
		// Runnable::run as the executor runs each handed task at once on the thread that hands it
		// over.
		new AuthManager().dropRolesAsync(connection, List.of(role), dropped -> failure.complete(null),
				(dropped, failed, error) -> failure.complete(new Object[] { dropped, failed, error }), Runnable::run);

		Object[] args = failure.get(60, TimeUnit.SECONDS);
		// The only role failed before any was dropped, so the dropped list is empty and the
		// failing role is the very instance passed in.
		assertEquals(List.of(), args[0]);
		assertSame(role, args[1]);
		assertInstanceOf(Throwable.class, args[2]);
	}

	@Test
	void failedGranteeLoadHandsTheGranteesFoundSoFarAndTheError() throws Exception {
		CompletableFuture<Object[]> failure = new CompletableFuture<>();

		// The success callback packs one element and the failure callback two, so the length check
		// below tells which of them ran.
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

		// orElseThrow fails the test when no action named find is offered.
		Action find = actions.stream().filter(action -> action.getName().equals("find")).findFirst().orElseThrow();
		assertTrue(find.getDescription().startsWith("Read documents"));
		// The in-memory server reports 5.0: resync, gone after 4.0, is not offered.
		assertTrue(actions.stream().anyMatch(action -> action.getName().equals("reshardCollection")));
		assertTrue(actions.stream().noneMatch(action -> action.getName().equals("resync")));
	}

	/**
	 * Renaming alice to bob, a name the database has already: the server refuses the new user, and
	 * alice stays (she was dropped first, and lost).
	 */
	@Test
	void aRefusedRenameKeepsTheUser() throws Exception {
		// User names the overridden backend checks and edits; both names start out taken.
		List<String> users = new ArrayList<>(List.of("alice", "bob"));
		// createUser and dropUser are answered from the list; every other command goes on to the
		// in-memory backend.
		MongoServer usersServer = new MongoServer(new MemoryBackend() {
			@Override
			public de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String databaseName, String command,
					de.bwaldvogel.mongo.bson.Document query) {
				if ("createUser".equals(command)) {
					String name = (String) query.get("createUser");
					if (users.contains(name)) {
						// A taken name gets ok 0 with an error message and a code, the shape of a
						// refused server command.
						return new de.bwaldvogel.mongo.bson.Document("ok", 0.0)
								.append("errmsg", "User \"" + name + "@shop\" already exists").append("code", 51003);
					}
					users.add(name);
					return new de.bwaldvogel.mongo.bson.Document("ok", 1.0);
				}
				if ("dropUser".equals(command)) {
					// query.get returns Object, so this calls List.remove(Object) and removes the
					// name by equality, not by index.
					users.remove(query.get("dropUser"));
					return new de.bwaldvogel.mongo.bson.Document("ok", 1.0);
				}
				return super.handleCommand(channel, databaseName, command, query);
			}
		});
		InetSocketAddress address = usersServer.bind();
		Connection2 config = new Connection2();
		config.setStandaloneServer(new ServerDescription("127.0.0.1", address.getPort()));
		OpenConnection usersConnection = new OpenConnection(config);
		try {
			Account renamed = new Account("bob", "shop");
			renamed.setDescription("secret");
			CompletableFuture<Object> result = new CompletableFuture<>();

			// The error callback and the success callback complete the same future; whichever runs
			// first decides what it holds, and the error callback returns null.
			new AuthManager().renameUserAsync(usersConnection, "shop", renamed, "alice", error -> {
				result.complete(error);
				return null;
			}, result::complete, Runnable::run);

			assertInstanceOf(Exception.class, result.get(60, TimeUnit.SECONDS));
			// Order counts here: dropping alice and creating her again would leave [bob, alice],
			// so this equality holds only if alice was never removed from the list.
			assertEquals(List.of("alice", "bob"), users);
		} finally {
			// The second server and its connection are closed here, since stop only closes the
			// shared ones.
			usersConnection.close();
			usersServer.shutdownNow();
		}
	}
}
