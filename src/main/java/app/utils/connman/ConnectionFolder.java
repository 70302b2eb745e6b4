package app.utils.connman;

import com.thoughtworks.xstream.XStream;

/**
 * A folder of the saved connections, as kept in the connections store.
 */
public class ConnectionFolder {

    /**
     * Registers the name the class is stored under in the program's XML stores.
     */
    public static void registerAliases(XStream stream) {
        stream.alias("ConnectionFolder", ConnectionFolder.class);
    }
}
