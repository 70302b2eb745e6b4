package t3.common.license.checks;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.Proxy;
import java.net.URI;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.LicenseServiceStub;

/**
 * The checks of the connectivity troubleshooting report, against the licence service stand-in and
 * against a port where nothing listens.
 */
class DiagnosticsRunnerTest {

    @Test
    void reportsReachableAndUnreachableService() throws Exception {
        HttpServer server = LicenseServiceStub.start(0);
        URI up = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            assertTrue(DiagnosticsRunner.checkLookup("127.0.0.1").contains("OK: 127.0.0.1"));
            assertTrue(DiagnosticsRunner.checkConnection(up, Proxy.NO_PROXY).endsWith("OK"));
            // The stand-in refuses every request, which still proves the service answers.
            assertTrue(DiagnosticsRunner.checkRequest(up, Proxy.NO_PROXY).contains("Answered 403"));
        } finally {
            server.stop(0);
        }
        assertTrue(DiagnosticsRunner.checkConnection(up, Proxy.NO_PROXY).contains("FAILED"));
        assertTrue(DiagnosticsRunner.checkRequest(up, Proxy.NO_PROXY).contains("FAILED"));
    }
}
