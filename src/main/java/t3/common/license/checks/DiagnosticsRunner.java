package t3.common.license.checks;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.utils.proxy.ProxyParameters;
import t3.utils.online.updates.UpdateManager;
import t3.utils.preferences.AppPreferences;

/**
 * Runs the connectivity checks of the troubleshooting report against the program's online
 * services (the licence and account service, setting {@value #LICENSE_URL_PROPERTY}, and the update
 * service), with the network settings given: the environment, the proxy settings, then for each
 * service its name lookup, a connection to it (or to the proxy) and an HTTP request. Each check
 * adds one paragraph to the report; a failing check is reported, never thrown.
 */
public final class DiagnosticsRunner {

    /** System property holding the address of the licence and account service. */
    public static final String LICENSE_URL_PROPERTY = "t3.license.url";
    public static final String DEFAULT_LICENSE_URL = "http://127.0.0.1:17481/";
    private static final String DEFAULT_UPDATE_URL = "http://127.0.0.1:17480/updates";
    private static final int TIMEOUT_MS = 10000;

    private DiagnosticsRunner() {
    }

    /**
     * Runs the checks off the calling thread.
     */
    public static CompletableFuture<DiagnosticResults> runDiagnostics(AppPreferences preferences) {
        return CompletableFuture.supplyAsync(() -> run(preferences));
    }

    static DiagnosticResults run(AppPreferences preferences) {
        List<String> results = new ArrayList<>();
        results.add("Environment\nJava: " + System.getProperty("java.version") + " ("
            + System.getProperty("java.vendor") + ")\nOS: " + System.getProperty("os.name") + " "
            + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
        Proxy proxy = preferences.toProxy();
        results.add(describeProxy(preferences, proxy));
        for (String address : Arrays.asList(System.getProperty(LICENSE_URL_PROPERTY, DEFAULT_LICENSE_URL),
                System.getProperty(UpdateManager.URL_PROPERTY, DEFAULT_UPDATE_URL))) {
            URI uri = URI.create(address);
            results.add(checkLookup(uri.getHost()));
            results.add(checkConnection(uri, proxy));
            results.add(checkRequest(uri, proxy));
        }
        return new DiagnosticResults(results);
    }

    private static String describeProxy(AppPreferences preferences, Proxy proxy) {
        ProxyParameters parameters = preferences.getProxyParameters();
        if (proxy.type() == Proxy.Type.DIRECT) {
            return "Proxy\nNo proxy is used" + (parameters == null ? "." : " (configured but off: " + parameters + ").");
        }
        return "Proxy\n" + proxy.type() + " proxy " + proxy.address();
    }

    static String checkLookup(String host) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            return "Name lookup of " + host + "\nOK: " + Arrays.stream(addresses)
                .map(InetAddress::getHostAddress).collect(Collectors.joining(", "));
        } catch (IOException e) {
            return "Name lookup of " + host + "\nFAILED: " + e;
        }
    }

    static String checkConnection(URI uri, Proxy proxy) {
        int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
        // Through a proxy, the connection that can be tested is the one to the proxy.
        InetSocketAddress target = proxy.type() == Proxy.Type.DIRECT
            ? new InetSocketAddress(uri.getHost(), port)
            : (InetSocketAddress) proxy.address();
        try (Socket socket = new Socket()) {
            socket.connect(target, TIMEOUT_MS);
            return "Connection to " + target + "\nOK";
        } catch (IOException e) {
            return "Connection to " + target + "\nFAILED: " + e;
        }
    }

    static String checkRequest(URI uri, Proxy proxy) {
        HttpURLConnection connection = null;
        try {
            URL url = uri.toURL();
            connection = (HttpURLConnection) url.openConnection(proxy);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            return "HTTP request to " + uri + "\nAnswered " + connection.getResponseCode() + " "
                + connection.getResponseMessage();
        } catch (IOException | IllegalArgumentException e) {
            Logger.debug(e);
            return "HTTP request to " + uri + "\nFAILED: " + e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The report paragraphs, one per check, in the order run.
     */
    public static final class DiagnosticResults {
        private final List<String> results;

        DiagnosticResults(List<String> results) {
            this.results = results;
        }

        public List<String> getResults() {
            return results;
        }
    }
}
