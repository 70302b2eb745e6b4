package app.utils.connman.model;

import com.google.common.base.Strings;
import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

import inet.ipaddr.HostName;
import inet.ipaddr.HostNameException;
import inet.ipaddr.HostNameParameters;
import inet.ipaddr.IPAddress;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.net.Endpoint;

/**
 * Data container bean for a MongoDB server.
 */
public class ServerDescription implements Serializable, Comparable, Endpoint {

  /**
   * Written as the VERSION node by ServerDescriptionConverter.
   */
  protected static Integer FORMAT_VERSION = 1;

  /**
   * Defaults give localhost:27017 when nothing else is set.
   */
  private String host = "localhost";

  protected int port = 27017;

  protected Map tags = new HashMap();

  /**
   * Shared parse settings: empty text and inet_aton-style forms are rejected, and hostname case is
   * kept as given.
   */
  private static final HostNameParameters hostNameParams = new HostNameParameters.Builder()
          .getAddressOptionsBuilder()
          .allowAll(false)
          .allowEmpty(false)
          .allow_inet_aton(false)
          .getParentBuilder()
          .setNormalizeToLowercase(false)
          .toParams();

  public ServerDescription() { }

  public ServerDescription(final String host, final int port) {
    super();
    this.host = host;
    this.port = port;
  }

  public ServerDescription(final String host, final int port, final Map tags) {
    super();
    this.host = host;
    this.port = port;
    this.tags = tags;
  }

  /**
   * Parses "host[:port]"; a missing port keeps 27017, e.g. "db1:27018" gives db1/27018 and "db1"
   * gives db1/27017. Empty or invalid text throws.
   */
  public ServerDescription(final String host) throws InvalidHostException {
    HostName host2 = parseHostName(host);
    if (host2 != null) {
      this.host = host2.getHost();
      this.port = host2.getPort() == null  ? port : host2.getPort();
    }
    else {
      throw new InvalidHostException("Invalid hostname");
    }
  }

  public boolean hasValidAddress() {
    return host != null && ServerDescription.validatePort(this.port) != null;
  }

  public static ServerDescription parse(final String host) throws InvalidHostException {
    return new ServerDescription(host);
  }

  /**
   * Copies host and port only; tags start as a new empty map.
   */
  public ServerDescription(final ServerDescription copy) {
    this(copy.host, copy.port);
  }

  public ServerDescription(final ServerAddress address) {
    this(address.getHost(), address.getPort());
  }

  /**
   * Parses a string into a {@link HostName} object. The hostName could
   * be a name, an IPv4 or IPv6 address.
   *
   * @param text to be parsed
   *
   * @return parsed host or {@code null} if {@code text} is not valid.
   */
  public static HostName parseHostName(final String text) {
    // Null or empty text is reported as invalid rather than parsed.
    if (Strings.isNullOrEmpty(text)) {
      return null;
    }
    final HostName host = new HostName(text, hostNameParams);

    if (!host.isValid()) {
      return null;
    }
    return host;
  }

  /**
   * Returns an <code>Integer</code> holding the integer value represented by the argument <code>port</code>.
   *
   * @param port the <code>String</code> containing the <code>int</code> representation to be parsed
   *
   * @return the integer represented by the argument, or {@code null} if it is empty, not a number or out of range
   */
  public static Integer parsePort(final String port) {
    // Null on empty, non-numeric or out-of-range text, e.g. "abc" or "70000" both give null.
    if (Strings.isNullOrEmpty(port)) {
      return null;
    }
    final int value;
    try {
      value = Integer.parseInt(port);
    }
    catch (NumberFormatException e) {
      Logger.warn("Illegal integer value: 'port': {0}", port);
      return null;
    }

    return validatePort(value);
  }

  public static Integer validatePort(final Integer port) {
    // The accepted range is 0 to 65535 inclusive.
    if (port < 0 || port > 65535) {
      Logger.warn("Illegal port number: {0}. Out of range!", port);
      return null;
    }
    return port;
  }

  /**
   * Returns server host name.
   *
   * @return host name
   */
  @Override
  public String getHost() {
    return host;
  }

  /**
   * Tries to normalize the hostname to a standard format.
   *
   * @return the normalized hostname
   */
  public String toNormalizedHost() {
    return new HostName(host, hostNameParams).toNormalizedString();
  }

  /**
   * Sets server host name.
   *
   * @param host host name
   */
  public void setHost(String host) {
    this.host = host;
  }

  /**
   * Returns server port.
   *
   * @return server port
   */
  @Override
  public int getPort() {
    return port;
  }

  /**
   * Sets server port.
   *
   * @param port server port
   */
  public void setPort(int port) {
    this.port = port;
  }

  /**
   * Returns a map of server tags.
   *
   * @return server tags
   */
  public Map getTags() {
    return tags;
  }

  /**
   * Sets server tags.
   *
   * @param tags server tags
   */
  public void setTags(Map tags) {
    this.tags = tags;
  }

  /**
   * @return the formatted host followed by a colon and the port
   */
  public String getAddress() {
    return getFormattedHost() + ":" + port;
  }

  /**
   * IPv6 literals are bracketed so a port can follow, e.g. "::1" becomes "[::1]" and the address
   * "[::1]:27017".
   */
  public String getFormattedHost() {
    final HostName host = new HostName(this.host, hostNameParams);
    final StringBuilder builder = new StringBuilder();
    if (host.isAddress(IPAddress.IPVersion.IPV6)) {
      builder.append("[").append(host.asAddress().toCanonicalString()).append("]");
    } else {
      builder.append(host.getHost());
    }
    return builder.toString();
  }

  /**
   * Checks if the configured hostname resolves to an IPv6 address, or if the hostname
   * is formatted as an IPv6 address
   *
   * @return true if hostname resolves to IPv6, else false
   */
  public boolean resolvesToIPv6() {
    final HostName host = new HostName(this.host, hostNameParams);
    if (host.isAddress(IPAddress.IPVersion.IPV6)) {
      return true;
    } else if (host.isAddress(IPAddress.IPVersion.IPV4)) {
      return false;
    } else {
      // A hostname that is not a literal address is resolved through DNS; a failed lookup is
      // logged and counted as not IPv6.
      try {
        final HostName ip = new HostName(host.toInetAddress().getHostAddress(), hostNameParams);
        return ip.isAddress(IPAddress.IPVersion.IPV6);
      } catch (HostNameException | UnknownHostException e) {
        Logger.warn(e, "Unknown/Unreachable host: " + host.getHost());
        return false;
      }
    }
  }
  @Override
  public String toString() {
    return this.getAddress();
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof ServerDescription)) {
      return false;
    }
    if (this == other) {
      return true;
    }
    final ServerDescription o = (ServerDescription) other;
    // Hosts are compared as exact strings, so "DB1" and "db1" differ; the port must match too.
    return (this.getHost() == null ? o.getHost() == null : this.getHost().equals(o.host)) && this.getPort() == o.getPort();
  }

  @Override
  public int hashCode() {
    // A null host hashes like an empty string, consistent with equals treating two null hosts as
    // equal.
    return Strings.nullToEmpty(host).hashCode() + port;
  }

  /**
   * A non-ServerDescription compares as equal. Hosts order lexically; with equal hosts the port
   * difference decides, which cannot overflow within 0 to 65535.
   */
  public int compareTo(final Object other) {
    if (!(other instanceof ServerDescription)) {
      return 0;
    }
    final ServerDescription o = (ServerDescription) other;
    int result = host.compareTo(o.host);
    if (result == 0) {
      return this.port - o.port;
    }
    return result;
  }

  /**
   * Creates a collector which collects the string representation of servers into
   * a list of {@link ServerDescription} objects.
   *
   * @return collector which collect textual server description into a list of {@link ServerDescription} objects.
   */
  public static ServerDescriptionCollector collector() {
    return new ServerDescriptionCollector();
  }

  public static void registerConverters(final XStream xstream) {
    xstream.registerConverter(new ServerDescriptionConverter());
    xstream.alias("serverDescription", ServerDescription.class);
  }
}
// vim:ts=2:sw=2:et
