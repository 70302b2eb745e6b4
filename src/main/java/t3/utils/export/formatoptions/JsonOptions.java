/*
 * Holds the JSON export flags for array wrapping and commas between documents, plus a format that
 * must be a JSON one, and registers the XStream converter that serialises them.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.Objects;

import org.apache.commons.lang3.Validate;

import t3.utils.export.ExportFormat;

public class JsonOptions
{
    public boolean commaBetweenDocuments;
    public boolean exportAsArray;
    ExportFormat exportFormat;

    public JsonOptions(ExportFormat exportFormat)
    {
        // Validate.isTrue throws IllegalArgumentException for a format whose isJson is false.
        Validate.isTrue(exportFormat.isJson, "format must be if type Json");
        this.exportFormat = exportFormat;
    }

    public JsonOptions()
    {
        this(ExportFormat.JSON_MONGO_SHELL);
    }

    public ExportFormat getExportFormat()
    {
        return exportFormat;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals a JsonOptions.
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        JsonOptions that = (JsonOptions) o;
        return commaBetweenDocuments == that.commaBetweenDocuments && exportAsArray == that.exportAsArray && exportFormat == that.exportFormat;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(commaBetweenDocuments, exportAsArray, exportFormat);
    }

    public static void registerConverters(XStream xs)
    {
        xs.registerConverter(new JsonOptionsRegistrar());
        // Instances are written under the element name "JsonOptions" instead of the class name.
        xs.aliasType("JsonOptions", JsonOptions.class);
    }
}
