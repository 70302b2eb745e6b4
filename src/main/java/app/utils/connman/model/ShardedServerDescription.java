/*
 * Server description for a mongos router. It acts like its parent, except that its text ends in "
 * (mongos)" and it has its own XStream alias and converter.
 */
package app.utils.connman.model;

import com.mongodb.ServerAddress;
import com.thoughtworks.xstream.XStream;

public class ShardedServerDescription extends ServerDescription {

  public ShardedServerDescription(final String host, final int port) {
    super(host, port);
  }

  public ShardedServerDescription(final String host) throws InvalidHostException {
    super(host);
  }

  public ShardedServerDescription(final ServerDescription copy) {
    super(copy);
  }

  public ShardedServerDescription(final ServerAddress address) {
    super(address);
  }

  @Override
  public String toString() {
    // For example, host db1 on port 27017 prints as db1:27017 (mongos).
    return super.toString() + " (mongos)";
  }

  /**
   * Registers this class's own converter and its XML alias on the given XStream.
   */
  public static void registerAliases(final XStream xstream) {
    xstream.registerConverter(new ShardedServerDescriptionConverter());
    xstream.alias("shardedServerDescription", ShardedServerDescription.class);
  }
}
