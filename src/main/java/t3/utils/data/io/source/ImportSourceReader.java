/*
 * Streams JSON documents from an ImportSource as tree nodes, either concatenated top-level
 * documents or the elements of one top-level array. open wraps the source's reader in a
 * CountingReader, createCursor builds a JsonCursor over that same reader, and close releases it,
 * so open must run before createCursor. The cursor decodes each document with the BSON
 * DocumentCodec. Its transferred amount is the number of characters pulled from the source, set
 * against the source length, which is given as the document count.
 */
package t3.utils.data.io.source;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.function.Consumer;

import org.bson.BsonType;
import org.bson.Document;
import org.bson.codecs.DecoderContext;
import org.bson.codecs.DocumentCodec;
import org.bson.json.JsonReader;

import app.utils.document.RootNode;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.dataio.imports.source.DocumentSource;
import t3.utils.export.ImportSource;
import t3.utils.format.json.parser.JsonParser;

/**
 * Reads the JSON documents of an import source: documents one after another (as mongoexport
 * writes them) or one array of documents. The progress is the number of characters read, out of
 * the length of the source.
 */
public class ImportSourceReader implements DocumentSource {

    private final ImportSource source;
    /**
     * Checked against the cursor's read counter only when it is zero or more, so any negative
     * value means no limit.
     */
    private final int limit;
    /**
     * Set by open and cleared by close; the parser and the progress count both read through this
     * one instance.
     */
    private CountingReader input;

    public ImportSourceReader(ImportSource source) {
        this(source, -1);
    }

    /**
     * @param limit the most documents to read; -1 reads them all
     */
    public ImportSourceReader(ImportSource source, int limit) {
        this.source = source;
        this.limit = limit;
    }

    @Override
    public void open(Consumer statusConsumer) {
        if (statusConsumer != null) {
            statusConsumer.accept("Reading " + getDisplayString());
        }
        try {
            input = new CountingReader(source.openReader());
        } catch (IOException e) {
            throw new IllegalStateException("Could not open " + getDisplayString(), e);
        }
    }

    @Override
    public void close() throws IOException {
        if (input != null) {
            input.close();
            input = null;
        }
    }

    @Override
    public long getDocumentCount() {
        return source.length();
    }

    @Override
    public String getDisplayString() {
        return source.toString();
    }

    @Override
    public DocumentCursor createCursor() {
        return new JsonCursor(new JsonReader(input), input, limit);
    }

    /** Counts the characters read, for the progress. */
    private static final class CountingReader extends FilterReader {
        private long count;

        CountingReader(Reader in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int c = super.read();
            // The -1 returned at end of stream is not a character and is left out of the count.
            if (c >= 0) {
                count++;
            }
            return c;
        }

        @Override
        public int read(char[] buf, int off, int len) throws IOException {
            int n = super.read(buf, off, len);
            if (n > 0) {
                count += n;
            }
            return n;
        }
    }

    /** Decodes one document after the other; inside an array when the source is one. */
    private static final class JsonCursor implements DocumentCursor {
        private static final DocumentCodec CODEC = new DocumentCodec();
        private final JsonReader reader;
        private final CountingReader input;
        private final int limit;
        private boolean started;
        private boolean inArray;
        /**
         * Set once hasNext has read the next value's type and cleared by next, so that repeated
         * hasNext calls do not move the reader past a document not yet decoded.
         */
        private boolean pending;
        private boolean done;
        private long read;

        JsonCursor(JsonReader reader, CountingReader input, int limit) {
            this.reader = reader;
            this.input = input;
            this.limit = limit;
        }

        @Override
        public boolean hasNext() {
            // With limit 2, after two calls to next read is 2 and this returns false without
            // touching the reader; with limit 0 no document is returned.
            if (done || (limit >= 0 && read >= limit)) {
                return false;
            }
            if (pending) {
                return true;
            }
            BsonType type = readType();
            // Only the first type read decides the layout: an ARRAY opens the array and reads the
            // type of its first element, and anything else is taken as concatenated documents.
            if (!started) {
                started = true;
                if (type == BsonType.ARRAY) {
                    reader.readStartArray();
                    inArray = true;
                    type = readType();
                }
            }
            // Null marks the end of concatenated input and END_OF_DOCUMENT the end of the array;
            // done then keeps later calls from reading again.
            if (type == null || type == BsonType.END_OF_DOCUMENT) {
                done = true;
                return false;
            }
            pending = true;
            return true;
        }

        private BsonType readType() {
            try {
                return reader.readBsonType();
            } catch (org.bson.BsonInvalidOperationException e) {
                // The end of the input after the last top-level document.
                if (!inArray) {
                    return null;
                }
                // Inside an array the input has not ended cleanly, so the error propagates.
                throw e;
            }
        }

        @Override
        public RootNode next() {
            if (!hasNext()) {
                throw new java.util.NoSuchElementException();
            }
            // Because next calls hasNext itself, it also works without a prior hasNext call;
            // clearing pending makes the following hasNext read a fresh type.
            pending = false;
            read++;
            Document document = CODEC.decode(reader, DecoderContext.builder().build());
            return JsonParser.toTree(document);
        }

        @Override
        public long getTransferred() {
            return input.count;
        }
    }
}
