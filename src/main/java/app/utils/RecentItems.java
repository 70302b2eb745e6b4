package app.utils;

import com.thoughtworks.xstream.XStream;

/**
 * The recently used items, as kept in the program's XML stores.
 */
public class RecentItems {

    /**
     * Registers the name the class is stored under in the program's XML stores.
     */
    public static void registerConverters(XStream stream) {
        stream.alias("RecentItems", RecentItems.class);
    }
}
