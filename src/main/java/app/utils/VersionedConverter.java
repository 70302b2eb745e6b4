package app.utils;

import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * XStream converter for one class whose stored form has a version. Subclasses register one field
 * codec per version; writing always uses the highest version, which is stored in the "version"
 * attribute, and reading picks the codec of the stored version (the highest when the attribute is
 * missing). The class needs a no-argument constructor.
 */
public abstract class VersionedConverter implements Converter {

    private static final String VERSION_ATTRIBUTE = "version";

    private final Class type;
    private final TreeMap<Integer, Supplier<ReflectiveFieldCodec>> codecs = new TreeMap<>();

    protected VersionedConverter(Class type) {
        this.type = type;
        registerCodecs(codecs);
    }

    /**
     * Puts a codec factory under each version key.
     */
    protected abstract void registerCodecs(Map codecs);

    @Override
    public boolean canConvert(Class candidate) {
        return type.equals(candidate);
    }

    @Override
    public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        Map.Entry<Integer, Supplier<ReflectiveFieldCodec>> latest = codecs.lastEntry();
        writer.addAttribute(VERSION_ATTRIBUTE, latest.getKey().toString());
        latest.getValue().get().writeField(source, writer, context);
    }

    /**
     * Child nodes the codec does not know are skipped.
     */
    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        String version = reader.getAttribute(VERSION_ATTRIBUTE);
        Supplier<ReflectiveFieldCodec> factory = version == null ? codecs.lastEntry().getValue() : codecs.get(Integer.valueOf(version));
        if (factory == null)
            throw new ConversionException("Unknown version " + version + " of " + type.getName());
        ReflectiveFieldCodec codec = factory.get();
        Object result;
        try {
            result = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new ConversionException("Cannot create " + type.getName(), e);
        }
        while (reader.hasMoreChildren()) {
            reader.moveDown();
            codec.readField(result, reader.getNodeName(), reader, context);
            reader.moveUp();
        }
        return result;
    }
}
