/*
 * Starts a local HTTP server that answers every request with 403, points the licence client at it
 * through a system property, and checks that both sign-in steps fail. Port 0 lets the system pick
 * a free port. Teardown stops the server and clears the property, so later tests do not use this
 * address.
 */
package t3.utils.gui.collectionview.prefs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import t3.common.account.AccountManager;
import t3.common.auth.LoginSession;
import t3.common.license.client.LicenseClient;

class SignInRefusedTest {

    private HttpServer service;

    @BeforeEach
    void startRefusingService() throws Exception {
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        service.start();
        System.setProperty(LicenseClient.URL_PROPERTY, "http://127.0.0.1:" + service.getAddress().getPort() + "/");
    }

    @AfterEach
    void stopService() {
        service.stop(0);
        System.clearProperty(LicenseClient.URL_PROPERTY);
    }

    @Test
    void refusedSignInFailsBothTheStartAndTheCodeAndSignsNobodyIn() {
        LoginSession session = new LoginSession();
        // The 60-second bound keeps a hang from stalling the run. A failed future surfaces as
        // ExecutionException.
        assertThrows(ExecutionException.class, () -> AccountManager.INSTANCE.startLogin(session).get(60, TimeUnit.SECONDS));
        assertThrows(ExecutionException.class, () -> session.signInWithCode("123456").get(60, TimeUnit.SECONDS));
        // The login future stays pending after both failures, which means nobody is signed in.
        assertFalse(session.loginFuture.isDone());
    }
}
