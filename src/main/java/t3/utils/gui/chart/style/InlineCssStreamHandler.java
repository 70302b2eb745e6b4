/*
 * Opens the stylesheet URLs that CssInjector generates, returning a connection over the CSS text
 * stored under that exact URL string.
 */
package t3.utils.gui.chart.style;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

class InlineCssStreamHandler extends URLStreamHandler {

    final CssUrlRegistry registry;

    InlineCssStreamHandler(CssUrlRegistry registry) {
        this.registry = registry;
    }

    @Override
    protected URLConnection openConnection(final URL u) throws IOException {
        // The key is the full external form, the same string injectStylesheet stored, so an
        // unknown URL yields FileNotFoundException.
        final String str = CssInjector.cssByUrl.get(u.toExternalForm());

        if (str == null) {
            throw new FileNotFoundException();
        } else {
            return new InlineCssConnection(u, str);
        }
    }
}
