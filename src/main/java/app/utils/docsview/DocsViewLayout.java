package app.utils.docsview;

import com.thoughtworks.xstream.XStream;

/**
 * The layout of a documents view, as kept in the program's XML stores.
 */
public class DocsViewLayout {

    /**
     * Registers the name the class is stored under in the program's XML stores.
     */
    public static void registerConverters(XStream stream) {
        stream.alias("DocsViewLayout", DocsViewLayout.class);
    }
}
