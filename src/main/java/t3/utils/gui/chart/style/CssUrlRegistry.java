package t3.utils.gui.chart.style;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Serves the URLs of {@link CssInjector}'s protocol: each such URL is opened by an
 * {@link InlineCssStreamHandler}, which returns the stylesheet kept for it. Other protocols are
 * left to the default handlers (null).
 */
class CssUrlRegistry implements URLStreamHandlerFactory {

    static final String PROTOCOL = "random-css-inject-protocol";

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return PROTOCOL.equals(protocol) ? new InlineCssStreamHandler(this) : null;
    }
}
