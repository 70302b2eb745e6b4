/*
 * Writes a JsonOptions as three child nodes holding its two flags and its format's constant name,
 * and reads them back one node at a time; the ReflectiveFieldCodec methods only cast and delegate.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import app.utils.ReflectiveFieldCodec;
import t3.utils.export.ExportFormat;

public class JsonOptionsCodec implements ReflectiveFieldCodec
{

    /**
     * Key under which JsonOptionsRegistrar registers a supplier of this codec.
     */
    public static final Integer TYPE_KEY = 1;

    public JsonOptionsCodec()
    {
    }

    public void writeOptions(JsonOptions options, HierarchicalStreamWriter writer, MarshallingContext context)
    {
        writer.startNode("commaBetweenDocuments");
        writer.setValue(Boolean.toString(options.commaBetweenDocuments));
        writer.endNode();
        writer.startNode("exportAsArray");
        writer.setValue(Boolean.toString(options.exportAsArray));
        writer.endNode();
        writer.startNode("exportFormat");
        writer.setValue(options.getExportFormat().name());
        writer.endNode();
    }

    /**
     * Dispatches on the reader's current node name and ignores attrName; false tells the caller
     * the node was not handled. A flag is true only for "true" in any letter case, and an unknown
     * format name throws IllegalArgumentException from valueOf.
     */
    public boolean readOption(JsonOptions options, String attrName, HierarchicalStreamReader reader, UnmarshallingContext context)
    {

        switch (reader.getNodeName())
        {
            case "commaBetweenDocuments":
                options.commaBetweenDocuments = Boolean.parseBoolean(reader.getValue());
                return true;
            case "exportAsArray":
                options.exportAsArray = Boolean.parseBoolean(reader.getValue());
                return true;
            case "exportFormat":
                options.exportFormat = ExportFormat.valueOf(reader.getValue());
                return true;
            default:
                return false;
        }
    }

    /**
     * The value must be a JsonOptions, or the cast throws ClassCastException.
     */
    @Override
    public void writeField(Object objFieldValue, HierarchicalStreamWriter writer, MarshallingContext context) {
        writeOptions((JsonOptions) objFieldValue, writer, context);
    }

    @Override
    public boolean readField(Object objFieldValue, String fieldName, HierarchicalStreamReader reader, UnmarshallingContext context)
    {
        return readOption((JsonOptions) objFieldValue, fieldName, reader, context);
    }
}
