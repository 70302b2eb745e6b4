/*
 * Starts a local HTTP server that counts requests and answers each one with 401, and points
 * InvitationService at it through its URL system property. One test calls the static service
 * methods with no account signed in and expects none of them to reach the server. The other signs
 * in and checks that each refused call returns its failed value: empty, null, false or the 401
 * status. After each test the account and the property are cleared and the server is stopped, so
 * no state carries into the next test.
 */
package t3.sharing.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;

/**
 * The team-sharing client asks the service only for a signed-in user, and turns every refusal
 * into the call's "failed" result.
 */
class InvitationServiceTest {

	private HttpServer server;
	private final AtomicInteger requests = new AtomicInteger();

	@BeforeEach
	void startService() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			// The request body is read in full before replying; a length of -1 on the next line
			// sends the 401 with no response body.
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
		});
		server.start();
		System.setProperty(InvitationService.URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + "/sharing");
	}

	@AfterEach
	void stopService() {
		AccountManager.INSTANCE.setAccountDetails(null);
		System.clearProperty(InvitationService.URL_PROPERTY);
		server.stop(0);
	}

	@Test
	void withoutSignInNothingIsAsked() {
		assertFalse(InvitationService.isAuthenticated());
		assertTrue(InvitationService.listFolderInvitations().isEmpty());
		assertNull(InvitationService.acceptAllFolderInvitations(List.of("a")));
		assertFalse(InvitationService.lockItem("f", "i"));
		assertNull(InvitationService.renameFolder("f", "n"));
		// A count of zero shows that every call returned before sending any request.
		assertEquals(0, requests.get());
	}

	@Test
	void refusalsGiveTheFailedResults() {
		AccountManager.INSTANCE.setAccountDetails(new AccountDetails("u1", "ann", "ann@example.com"));
		assertTrue(InvitationService.isAuthenticated());
		assertTrue(InvitationService.listQuickShareRequests().isEmpty());
		assertNull(InvitationService.findFolderInvitation("abc"));
		assertNull(InvitationService.declineAllQuickShares(List.of("x")));
		assertFalse(InvitationService.unlockItem("f", "i"));
		// The returned response keeps the server's status, so the refusal shows as 401.
		assertEquals(401, InvitationService.updatePermissions("f", List.of(), null).getStatusCode());
		assertEquals(5, requests.get());
	}
}
