/*
 * Source of import text: a reader over its content, and its length.
 */
package t3.utils.export;

import java.io.IOException;
import java.io.Reader;

public interface ImportSource {
    Reader openReader() throws IOException;
    long length();
}
