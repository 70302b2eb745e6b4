package t3.utils.gui.chart.style;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.Parent;

import org.apache.commons.lang3.RandomStringUtils;

import app.utils.ResourceRegistry;

/**
 * This class provides methods to inject custom CSS styles to nodes in the scene
 * graph without needing to materialize a separate URL. It does this by maintaining
 * a custom protocol handler that can produce stylesheet URLs on the fly.
 */
public final class CssInjector {
    private static final CssUrlRegistry protocolHandler;

    static
    {
        protocolHandler = new CssUrlRegistry();

        ResourceRegistry.register(protocolHandler);
    }


    /**
     * Maps each generated URL to its CSS text so InlineCssStreamHandler can serve it when the
     * stylesheet is loaded.
     */
    static final Map<String, String> cssByUrl = new ConcurrentHashMap<>();

    private static final String protocolName = "random-css-inject-protocol";

    private CssInjector() {
    }

    /**
     * Injects a stylesheet into the given {@link javafx.scene.Parent}
     *
     * @param node
     *      the node to inject the stylesheet into
     *
     * @param css
     *      the raw CSS to inject
     */
    public static void injectStylesheet(final Parent node, final String css) {
        // Every call gets a distinct URL, so two injections never share a map entry.
        final String url = randomUrl();

        cssByUrl.put(url, css);
        node.getStylesheets().add(url);
    }

    /**
     * Creates a random URL for use with {@link InlineCssStreamHandler}
     *
     * @return
     *      a URL in the form "random-css-inject-protocol:abcdefghijk77222.css"
     */
    private static String randomUrl() {
        // 30 random alphanumeric characters make collisions between generated names very unlikely.
        return protocolName + ":" + RandomStringUtils.randomAlphanumeric(30) + ".css";
    }
}
