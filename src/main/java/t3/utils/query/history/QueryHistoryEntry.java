package t3.utils.query.history;

import com.thoughtworks.xstream.XStream;

/**
 * An entry of the query history, as kept in the program's XML stores.
 */
public class QueryHistoryEntry {

    /**
     * Registers the name the class is stored under in the program's XML stores.
     */
    public static void configureXStream(XStream stream) {
        stream.alias("QueryHistoryEntry", QueryHistoryEntry.class);
    }
}
