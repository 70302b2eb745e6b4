package app.utils.connman;

import java.util.List;

/**
 * Another client whose saved connections can be imported; imported connections keep it as their
 * source.
 */
public interface ConnectionSource {

    List<Connection2> getConnections();

    String getSourceName();
}
