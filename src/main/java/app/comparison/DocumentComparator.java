package app.comparison;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.diff.result.state.ComparisonState;
import app.diff.view.DiffResult;
import t3.diff.result.view.DocumentPair;
import app.utils.connman.OpenConnection;
import app.utils.document.DiffStatus;
import app.utils.document.RootNode;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.json.JsonParseException2;

/**
 * Turns a comparison state into a pair of documents and then into a DiffResult, recording a broad
 * status on the state along the way.
 */
public class DocumentComparator {

    private final DocumentFormatter keyResolver;
    private final ComparisonConfig comparisonConfig;

    public DocumentComparator(ComparisonConfig comparisonConfig) {
        this.keyResolver = new DocumentFormatter();
        this.comparisonConfig = comparisonConfig;
    }

    /**
     * Loads the source and target documents of the given state and pairs them for comparison
     */
    public DocumentPair toDocumentPair(ComparisonState state, OpenConnection source,
                                       OpenConnection target) {

        // find both raw documents
        Document sourceDoc = findDocument(state.getSourceId(),
                state.getSourceCollectionConfig(), source);

        // Each side is looked up with its own id, collection config and connection. Either result
        // may be null.
        Document targetDoc = findDocument(state.getTargetId(),
                state.getTargetCollectionConfig(), target);

        return new DocumentPair(sourceDoc, targetDoc);
    }

    /**
     * Compares two documents
     *
     * @param pair for comparison
     */
    public DiffResult compare(DocumentPair pair, ComparisonState state, FieldMatcherList matchableFields) {

        // Stays null if the pair is neither matched nor one-sided. In that case the state status
        // is left as it was and null is returned.
        DiffResult dr = null;
        if (pair.isMatched()) {

            // actual comparison
            dr = compareMatched(
                    state.getSourceId(),
                    state.getTargetId(),
                    pair,
                    matchableFields);

            // A result without a source root counts as differing.
            if (dr.getSourceRoot() == null) {
                //set a broad status at the state level (in memory)
                state.setStatus(DiffStatus.DIFFERING);
            } else {
                //set a broad status at the state level (in memory)
                if (dr.getSourceRoot().getMatchMode() == DiffStatus.IDENTICAL) {
                    state.setStatus(DiffStatus.IDENTICAL);
                } else {
                    state.setStatus(DiffStatus.DIFFERING);
                }
            }

        } else if (pair.isSourceOnly()) {
            dr = buildUnmatched(state.getSourceId(),
                    pair.getSourceDocument(),
                    DiffStatus.SOURCE_ONLY_SOURCE_SIDE,
                    DiffStatus.SOURCE_ONLY_TARGET_SIDE,
                    "No target document matched");
            state.setStatus(DiffStatus.SOURCE_ONLY);

        } else if (pair.isTargetOnly()) {
            dr = buildUnmatched(state.getTargetId(),
                    pair.getTargetDocument(),
                    DiffStatus.TARGET_ONLY_TARGET_SIDE,
                    DiffStatus.TARGET_ONLY_SOURCE_SIDE,
                    "No source document matched");
            state.setStatus(DiffStatus.TARGET_ONLY);

        }

        // Both sides are prepared only after the state status is set, and only when a result was
        // built.
        if (dr != null) {
            dr.prepareSource();
            dr.prepareTarget();

        }

        return dr;
    }

    private DiffResult compareMatched(Object sourceInput,
                                      Object targetInput,
                                      DocumentPair pair,
                                      FieldMatcherList matchableFields) {

        RootNode leftMetadata = buildSide(sourceInput, pair.getSourceDocument());
        RootNode rightMetadata = buildSide(targetInput, pair.getTargetDocument());

        // Each root points to the other before the node comparison runs.
        leftMetadata.setCounterpart(rightMetadata);
        rightMetadata.setCounterpart(leftMetadata);

        t3.compare.NodeComparator dc = new t3.compare.NodeComparator(comparisonConfig);
        dc.compare(leftMetadata, rightMetadata, matchableFields);

        return new DiffResult(leftMetadata, rightMetadata);
    }

    /**
     * @param inputId          what to look for
     * @param collectionConfig which collection to search
     * @param connection       where to find documents
     * @return the document, or null if it is not found or the filter query cannot be parsed
     */
    public Document findDocument(Object inputId,
                                 CollectionConfig collectionConfig,
                                 OpenConnection connection) {

        Document filterObj;

        // wrap the input id with the correct filter
        try {
            JsonParser jp = new JsonParser();
            // The filter query is parsed on every call. A parse failure returns null, the same
            // value as a document that is not found.
            filterObj = CommandBuilder.toDocument(jp.parse(collectionConfig.getFilterQuery(), false));
        } catch (JsonParseException2 e) {
            Logger.warn(e, "Unable to parse filter query '" + collectionConfig.getFilterQuery());
            return null;
        }

        // Put after parsing so it replaces any _id in the filter query. For example, filter
        // {"_id": 5, "a": 1} with inputId 7 searches {"_id": 7, "a": 1}.
        filterObj.put("_id", inputId);

        try {
            // first() gives null when nothing matches. Any other failure is logged and
            // rethrown.
            return connection.getDatabase(collectionConfig.getDatabaseName()).getCollection(collectionConfig.getCollectionName()).find(filterObj).first();
        } catch (Exception e) {
            Logger.warn(e, "Unable to read document from db:\n" + collectionConfig.getFilterQuery());
            throw e;
        }
    }

    private RootNode buildSide(Object comparedKey, Document doc) {

        RootNode rootNode;
        if (doc == null) {
            // A missing document still gets a placeholder root keyed "_id", so both sides always
            // have a tree to pair.
            rootNode = new RootNode("'" + comparedKey + "' not present", "_id");
        } else {
            rootNode = CommandBuilder.toRootNode(doc);
            rootNode.setName(keyResolver.formatKey(comparedKey));
        }

        return rootNode;
    }

    /**
     * Used to generate a comparison result for unmatched documents which are "included" in the data set
     *
     * @param comparedKey - the sides specific ID
     * @param doc         - the document
     * @param docStatus   - the diff status for the side the document is on
     * @param opStatus    - the diff status for the other side
     * @param msg         - the message to be shown for the opposite side (doc)
     */
    private DiffResult buildUnmatched(Object comparedKey,
                                      Document doc,
                                      DiffStatus docStatus,
                                      DiffStatus opStatus,
                                      String msg) {

        RootNode dnLeft = buildSide(comparedKey, doc);
        dnLeft.setMatchMode(docStatus);
        RootNode dnRight = new RootNode(msg, "_id");
        dnRight.setMatchMode(opStatus);

        dnLeft.setCounterpart(dnRight);
        dnRight.setCounterpart(dnLeft);

        // Keeps the source side on the left. Only SOURCE_ONLY_SOURCE_SIDE puts the document on the
        // left; every other status puts it on the right.
        if (DiffStatus.SOURCE_ONLY_SOURCE_SIDE.equals(docStatus)) {
            return new DiffResult(dnLeft, dnRight);
        } else {
            return new DiffResult(dnRight, dnLeft);
        }

    }

}
