/*
 * Streams query results as JSON text to a LineSink, optionally wrapped in an array and
 * comma-separated; call write once per document and finish once after the last.
 */
package t3.utils.export.formatoptions;

import java.io.IOException;

import app.utils.QueryResult;

public class JsonDocumentWriter
{
    private final LineSink writer;
    private boolean first;
    final JsonOptions options;

    public JsonDocumentWriter(JsonOptions options, LineSink writer)
    {
        this.options = options;
        first = true;
        this.writer = writer;
    }

    public void write(QueryResult qr) throws IOException
    {

        // With exportAsArray, documents A and B come out as the lines "[", "A,", "B", "]"; with
        // only commaBetweenDocuments as "A,", "B"; with neither as "A", "B".
        if (first)
        {
            first = false;
            if (options.exportAsArray)
            {
                writer.write("[");
                writer.newLine();
            }
        }
        else
        {
            if (options.commaBetweenDocuments || options.exportAsArray)
            {
                writer.write(",");
            }
            writer.newLine();
        }
        writer.write(qr.text);
    }

    public void finish() throws IOException
    {
        // With no documents nothing is written, not even "[]".
        if (first) return;
        if (options.exportAsArray)
        {
            writer.newLine();
            writer.write("]");
        }
        writer.newLine();
    }
}
