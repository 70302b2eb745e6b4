package t3.utils.gui.chart.style;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

/**
 * A connection to a stylesheet held in memory: reading it gives the CSS text, as UTF-8.
 */
class InlineCssConnection extends URLConnection {

    private final String css;

    InlineCssConnection(URL url, String css) {
        super(url);
        this.css = css;
    }

    @Override
    public void connect() {
        connected = true;
    }

    @Override
    public String getContentType() {
        return "text/css";
    }

    @Override
    public InputStream getInputStream() {
        connect();
        return new ByteArrayInputStream(css.getBytes(StandardCharsets.UTF_8));
    }
}
