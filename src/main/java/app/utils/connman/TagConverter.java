/*
 * Lets XStream write a driver Tag as the child nodes name and value and rebuild it from them, for
 * Tag and any subclass.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Store only name and value of mongo tag object.
 */
public class TagConverter implements Converter {

    /**
     * {@inheritDoc}
     */
    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        // Always writes name before value, though readTag does not depend on that order.
        Tag tag = (Tag) source;
        writer.startNode("name");
        writer.setValue(tag.getName());
        writer.endNode();
        writer.startNode("value");
        writer.setValue(tag.getValue());
        writer.endNode();
    }

    /**
     * Create a Tag from a stream.
     *
     * @param reader the input stream
     * @param context the de-serialization context
     * @return the de-serialized Tag object
     */
    public Tag readTag(HierarchicalStreamReader reader, UnmarshallingContext context) {
        // Children are collected by node name, so their order does not matter, a repeated name
        // keeps its last value and unknown children are ignored.
        Map<String, String> tagMap = new HashMap<>();
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            tagMap.put(reader.getNodeName(), reader.getValue());
            reader.moveUp();
        }
        // A missing name or value node passes null for that argument.
        return new Tag(tagMap.get("name"), tagMap.get("value"));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canConvert(Class type) {
        // Null types are rejected before the assignability check.
        return type != null && Tag.class.isAssignableFrom(type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return readTag(reader, context);
    }
}
