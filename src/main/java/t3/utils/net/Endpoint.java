package t3.utils.net;

/**
 * A network address given as host name and port.
 */
public interface Endpoint {

    String getHost();

    int getPort();
}
