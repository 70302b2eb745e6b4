/*
 * A target for exported text that is opened before writing and closed afterwards.
 */
package t3.utils.export.destination;

import java.io.Closeable;
import java.io.IOException;

public interface ExportDestination extends Closeable, Appendable {

    void open() throws IOException;

    String getDisplayString();
}
