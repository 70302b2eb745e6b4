/*
 * Streams documents for an SQL import. A lazy iterator pulls rows from the source's row cursor one
 * batch at a time and wraps each row as a joined row under the primary dataset's name. The source
 * attaches the joined child rows and builds nested documents, and only documents without a fatal
 * error are kept. hasNext peeks at the iterator, and next takes from it and counts what it hands
 * out.
 */
package t3.utils.ak.lookup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.document.RootNode;
import t3.utils.dataio.ImportFailure;
import t3.utils.dataio.imports.source.DocumentCursor;
import t3.utils.datamodel.JoinNode;
import t3.utils.datamodel.Dataset;
import t3.utils.datamodel.UnionNode;
import t3.utils.export.tree.FieldConversionException;
import t3.veltavio.model.Row;

/**
 * Builds one document per row of the main query, a batch of rows at a time, with the nested
 * documents of the joined tables. A document with a value that failed fatally is left out.
 */
class SqlDocumentCursor implements DocumentCursor {

    private final SqlDataSource source;
    private final Dataset primary;
    private final JoinNode joinGraph;
    private final UnionNode projection;
    private final LazyIterator documents;
    /**
     * Counts documents returned by next, not rows read, so rows skipped for fatal errors are not
     * counted.
     */
    private long transferred = 0;

    SqlDocumentCursor(SqlDataSource source, Dataset primary, JoinNode joinGraph, UnionNode projection) {
        this.source = source;
        this.primary = primary;
        this.joinGraph = joinGraph;
        this.projection = projection;
        this.documents = new LazyIterator(this::nextBatch);
    }

    // The documents of the next batch of rows; null after the last row
    private List nextBatch() {
        try {
            List<Row> rows = source.rowCursor.nextBatch();
            if (rows == null) {
                return null;
            }
            List<JoinedRow> sections = new ArrayList<>();
            for (Row row : rows) {
                sections.add(JoinedRow.singleton(primary.getName(), row));
            }
            // Order matters: the children are attached to the same section objects that
            // buildNestedDocuments reads next.
            source.attachChildren(sections, joinGraph.getJoin());
            Map built = source.buildNestedDocuments(sections, projection.getFields());
            List<RootNode> result = new ArrayList<>();
            for (JoinedRow section : sections) {
                // The built map is keyed by the section objects themselves, and the loop walks the
                // sections list, so the documents keep the order of the rows.
                NestedDocument document = (NestedDocument) built.get(section);
                // Example: a batch of 100 rows with 2 fatal conversions gives 98 documents and two
                // warnings.
                if (document.hasFatalError()) {
                    Logger.warn("Skipping a row of " + primary.getName() + ": a value could not be converted");
                } else {
                    result.add(document.toDocumentValue());
                }
            }
            return result;
        } catch (SQLException | FieldConversionException e) {
            // Wrapping the SQL and conversion errors in ImportFailure lets them pass out through
            // hasNext and next.
            throw new ImportFailure(e);
        }
    }

    @Override
    public boolean hasNext() {
        // Peeking instead of advancing lets hasNext be called any number of times without losing a
        // document.
        return documents.peek() != null;
    }

    @Override
    public RootNode next() {
        RootNode document = (RootNode) documents.next();
        transferred++;
        return document;
    }

    @Override
    public long getTransferred() {
        return transferred;
    }
}
