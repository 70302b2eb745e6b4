package t3.compare.config;

import com.thoughtworks.xstream.XStream;

/**
 * The options of a data compare, as kept in the program's XML stores.
 */
public class ComparisonOptions {

    /**
     * Registers the name the class is stored under in the program's XML stores.
     */
    public static void registerConverters(XStream stream) {
        stream.alias("ComparisonOptions", ComparisonOptions.class);
    }
}
