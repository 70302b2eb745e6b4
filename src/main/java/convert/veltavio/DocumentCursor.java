package convert.veltavio;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import t3.veltavio.jdbc.MappingContext;
import t3.veltavio.db.RowCursor;
import t3.veltavio.mapping.NamedFieldDescriptor;
import app.utils.document.RootNode;
import t3.utils.export.tree.FieldConversionException;
import t3.utils.export.tree.ExportWarning;
import t3.utils.export.tree.QueryCondition;

/**
 * A cursoring document iterator result.
 */
public class DocumentCursor implements AutoCloseable, Iterator<RootNode> {
    private final MappingContext context;
    private final RowCursor cursor;
    private final ConversionOptions options;
    private final List<NamedFieldDescriptor> columns;

    /**
     * Constructor for a cursor which translates results to
     * RootNode.
     *
     * @param context connection manager
     * @param cursor result cursor
     * @param options conversion options
     * @param columns columns to convert
     */
    public DocumentCursor(MappingContext context, RowCursor cursor, ConversionOptions options, List<NamedFieldDescriptor> columns) {
        this.context = context;
        this.cursor = Objects.requireNonNull(cursor);
        this.options = Objects.requireNonNull(options);
        // Defensive copy, so later changes to the caller's list do not affect this cursor. The
        // context is not null-checked.
        this.columns = new ArrayList<>(Objects.requireNonNull(columns));
    }

    /**
     * Returns -2 as the size is unknown.
     * @return -2
     */
    public long estimatedSize() {
        return -2L;
    }

    @Override
    public boolean hasNext() {
        return cursor.hasNext();
    }

    public RootNode nextDocument() {
        // Each row has one of four outcomes: a built document, null on QueryCondition, an empty
        // RootNode on ExportWarning, or an unchecked rethrow on FieldConversionException.
        try {
            // Creates a new RowMapper for every row.
            return new RowMapper(context).buildDocument(cursor.nextRow(), options, columns);
        } catch (QueryCondition e) {
            Logger.debug(e);
            return null;
        } catch (ExportWarning e) {
            Logger.debug(e);
            return new RootNode();
        } catch (FieldConversionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Closes the underlying result cursor.
     */
    @Override
    public void close() {
        cursor.close();
    }

    public Stream stream() {
        // Returns a sequential, ordered stream of unknown size. Closing the stream closes the
        // cursor, so callers should close it.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED | Spliterator.IMMUTABLE), false)
                .onClose(() -> {
                    // Close failures are logged rather than propagated, so closing the stream
                    // never throws from here.
                    try {
                        close();
                    } catch (Exception e) {
                        Logger.warn(e);
                    }
                });
    }

    @Override
    public RootNode next() {
        // Can return null, as nextDocument does.
        return nextDocument();
    }
}
