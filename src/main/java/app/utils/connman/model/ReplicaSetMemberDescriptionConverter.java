/*
 * Reads a replica set member with the base converter and wraps the result, so members are stored
 * in the same form as plain server descriptions.
 */
package app.utils.connman.model;

import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;

public class ReplicaSetMemberDescriptionConverter extends ServerDescriptionConverter {

  protected ReplicaSetMemberDescriptionConverter() {
  }

  @Override
  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    // The wrapped member keeps the host and port that were read, and its status starts out empty.
    return new ReplicaSetMemberDescription((ServerDescription) super.unmarshal(reader, context));
  }

  @Override
  public boolean canConvert(final Class type) {
    return type.equals(ReplicaSetMemberDescription.class);
  }
}
