/*
 * XStream converter that writes a server description as VERSION, host, port and tags child nodes
 * and reads them back into a new instance.
 */
package app.utils.connman.model;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import org.pmw.tinylog.Logger;

public class ServerDescriptionConverter implements Converter {

  protected ServerDescriptionConverter() {
  }

  @Override
  public void marshal(final Object source, final HierarchicalStreamWriter writer, final MarshallingContext context) {
    final ServerDescription item = (ServerDescription) source;
    // VERSION has to stay the first child, because unmarshal skips the first node without checking
    // its name.
    writer.startNode("VERSION");
    writer.setValue(ServerDescription.FORMAT_VERSION.toString());
    writer.endNode();

    writer.startNode("host");
    writer.setValue(item.getHost());
    writer.endNode();

    writer.startNode("port");
    // Port and tags are written through the context, so XStream encodes them with its own
    // converters.
    context.convertAnother(item.getPort());
    writer.endNode();

    writer.startNode("tags");
    context.convertAnother(item.tags);
    writer.endNode();
  }

  @Override
  public Object unmarshal(final HierarchicalStreamReader reader, final UnmarshallingContext context) {
    // Any field missing from the stream keeps its default: localhost, port 27017 and empty tags.
    ServerDescription newItem = new ServerDescription();
    // the leading version node is read and skipped
    reader.moveDown();
    reader.getValue();
    reader.moveUp();
    // Each child is entered with moveDown and has to be left with moveUp, or the reader is not
    // positioned at the next sibling.
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      switch (reader.getNodeName()) {
        // Both serverHost and host set the host, and both serverPort and port set the port.
        case "serverHost":
        case "host":
          newItem.setHost(reader.getValue());
          break;
        case "serverPort":
        case "port":
          try {
            newItem.setPort((Integer) context.convertAnother(newItem, Integer.class));
          } catch(NumberFormatException e) {
            // A port that cannot be converted is logged, and the default port stays in place.
            Logger.error(e, "While importing {0} with port value {1}", this.getClass(), reader.getValue());
          }
          break;
        case "tags":
          Object tags = context.convertAnother(newItem, Map.class);
          if (tags instanceof Map) {
            // noinspection unchecked
            newItem.setTags((Map) tags);
          } else {
            Logger.error("Unmarshal exception during tags conversion.");
          }
          break;
        // isPreferred is read past and ignored; any other node name is logged at debug level.
        case "isPreferred":
          break;
        default:
          Logger.debug("Read unsupported value: {0}:{1}", reader.getNodeName(), reader.getValue());
      }
      reader.moveUp();
    }
    return newItem;
  }

  @Override
  public boolean canConvert(final Class type) {
    return type.equals(ServerDescription.class);
  }
}
// vim:ts=2:sw=2:et
