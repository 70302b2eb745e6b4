/*
 * Writes documents as JSON through a JsonDocumentWriter that sends its output line by line to the
 * Appendable. The formatter is chosen once from the options' export format, and each document is
 * converted to a QueryResult before it is written. start must run first because it creates the
 * generator. close calls finish only if start ran, which lets the generator complete its output.
 */
package t3.utils.export.textwriter;

import java.io.IOException;

import app.utils.QueryResult;
import app.utils.document.RootNode;
import t3.utils.export.formatoptions.JsonDocumentWriter;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.format.DocumentFormatter;

public final class JsonWriter implements ExportWriter {
    private final DocumentFormatter converter;
    private final JsonOptions options;
    private JsonDocumentWriter generator;

    public JsonWriter(JsonOptions options) {
        this.converter = new DocumentFormatter().forFormat(options.getExportFormat());
        this.options = options;
    }

    @Override
    public void start(Appendable out) {
        this.generator = new JsonDocumentWriter(this.options, new AppendableLineSink(this, out));
    }

    @SuppressWarnings("resource")
    @Override
    public void writeDocument(RootNode doc) throws IOException {
        QueryResult result = this.converter.format(doc);
        this.generator.write(result);
    }

    @Override
    public void close() throws IOException {
        if (this.generator != null) {
            this.generator.finish();
        }
    }

    @Override
    public String getDisplayString() {
        return "JSON writer";
    }
}
