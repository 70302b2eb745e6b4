/*
 * Reads a sharded server with the base converter, then copies its host and port into a
 * ShardedServerDescription.
 */
package app.utils.connman.model;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

public class ShardedServerDescriptionConverter extends ServerDescriptionConverter {

  protected ShardedServerDescriptionConverter() {
  }

  @Override
  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    return new ShardedServerDescription((ServerDescription) super.unmarshal(reader, context));
  }

  @Override
  public boolean canConvert(final Class type) {
    // Matches only this exact class, so plain and replica set descriptions use their own
    // converters.
    return type.equals(ShardedServerDescription.class);
  }
}
