package app.utils.connman;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;


/**
 * A client whose saved connections can be imported: it knows where that client keeps its
 * connection files and how to read one.
 */
public abstract class ConnectionImportSource {

    /**
     * Reads the connections from the text of one connection file of the client.
     */
    public abstract List<ConnectionInfoBase> parseConnections(String text) throws ImportException;

    /**
     * The client's name as shown to the user.
     */
    public abstract String getName();

    /**
     * The places where the client keeps its connection files.
     */
    protected abstract Iterable getDefaultFiles();

    /**
     * The connections of every default file that exists. A file that cannot be read or parsed is
     * logged and skipped.
     */
    public List<ConnectionInfoBase> getConnections() {
        List<ConnectionInfoBase> connections = new ArrayList<>();
        for (Object file : getDefaultFiles()) {
            Path path = (Path) file;
            if (!Files.isReadable(path)) {
                continue;
            }
            try {
                connections.addAll(parseConnections(Files.readString(path, Charset.defaultCharset())));
            } catch (Exception e) {
                Logger.warn(e, "Could not import connections from {0}", path);
            }
        }
        return connections;
    }
}
