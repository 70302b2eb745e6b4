package t3.analysis;

import com.mongodb.AggregationOptions;
import com.mongodb.MongoException;
import com.mongodb.MongoInterruptedException;
import com.mongodb.MongoSocketException;
import com.mongodb.client.AggregateIterable;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoIterable;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.schema.AnalysisConfig;
import t3.schema.SampleMode;
import t3.f.analysis.ArrayNode;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;
import t3.f.analysis.ObjectNode;
import t3.f.analysis.SavedAnalysis;
import t3.f.analysis.ValueBuffer;
import t3.utils.stream.CommandBuilder;
import t3.utils.format.json.parser.JsonParser;
import app.utils.connman.OpenConnection;
import app.utils.document.FieldType;
import t3.utils.json.JsonParseException2;
import t3.utils.query.AggregateQuery;

/**
 * Walks every selected document breadth of fields into a SavedAnalysis, counting field visits and
 * types; progress and abort are shared with other threads through volatile fields.
 */
public class AnalysisTask implements Runnable {

    private final SavedAnalysis state;

    // stores the queue of items left to process
    private final ArrayDeque<AnalysisQueueItem> pending = new ArrayDeque<>();

    // keeps track of fields that have already been visited.
    private final HashSet<FieldNode> visited = new HashSet<>();

    // the number of documents to be processed
    private volatile long resultCount = 0L;

    // the number of documents that were already processed
    private volatile int processedCount = 0;

    // the connection used to run the queries
    private final OpenConnection connection;
    private final SampleMode mode;
    private final String queryCriteria;
    private final String sortCriteria;
    private final long limit;
    private final boolean summaryOnly;

    /**
     * Set in the finally block of run, so it becomes true on success, abort and every error path.
     */
    private volatile boolean finished = false;

    // called when complete, abort or error occurs
    private final AnalysisListener listener;

    // keeps track of node values
    private final ValueBuffer fieldTracker = new ValueBuffer();

    /**
     * Set by abort() from another thread; run checks it only before each document, so the current
     * document always finishes.
     */
    private volatile boolean aborted = false;

    /**
     * Constructs a new analysis task.
     * @param spec the analysis configuration with the collection to analyze
     * @param queryCriteria the query string
     * @param sortCriteria the sort string
     * @param mode whether to process all, the first n, last n or random n documents
     * @param limit the number of documents to process in the first, last and random modes
     * @param summaryOnly whether to create an object-summary array or create a new node for each
     * @param listener the listener to call after the analysis completes or fails
     */
    public AnalysisTask(AnalysisConfig spec, String queryCriteria, String sortCriteria, SampleMode mode, int limit,
                        boolean summaryOnly, AnalysisListener listener) {

        // Throws IllegalArgumentException here, before run, when the config holds neither a
        // connection nor a connection id.
        this.connection = resolveConnection(spec);
        this.queryCriteria = queryCriteria;
        this.sortCriteria = sortCriteria;
        this.mode = mode;
        this.limit = limit;
        this.summaryOnly = summaryOnly;
        this.listener = listener;
        state = new SavedAnalysis(spec);
        state.setMaxDepth(limit);
        state.setFilter(mode);
        state.setSkipEmpty(summaryOnly);
    }

    @Override
    public void run() {

        state.setStartDate(new Date());

        MongoCollection collection = connection.getDatabase(state.getGroup()).getCollection(state.getKey());

        String logprefix;
        Document queryDoc = null;
        Document sortDoc = null;
        // Local flag, distinct from the field: it records interruption, and the finally block
        // merges in the field set by abort().
        boolean aborted = false;

        logprefix = logPrefix();

        JsonParser parser = new JsonParser();

        // validate query criteria
        try {
            // Invalid query JSON reports onError and returns before any database call.
            queryDoc =  CommandBuilder.toDocument(parser.parse(queryCriteria, false));
            Logger.debug(queryDoc.toString());
            state.setInputDoc(queryDoc);
            state.getSource().setQueryText(queryCriteria);
        } catch (JsonParseException2 e) {
            String err = logprefix+" : Invalid JSON in query criteria!";
            state.setEndDate(new Date());
            listener.onError(state, err, e);
            return;
        }

        // validate sort criteria
        if(mode != SampleMode.RANDOM_DOCS) {
            try {
                sortDoc = CommandBuilder.toDocument(parser.parse(sortCriteria, false));
            } catch (JsonParseException2 e) {
                final String err = logprefix + " : Invalid JSON in sort criteria!";
                state.setEndDate(new Date());
                listener.onError(state, err, e);
                return;
            }
        }
        else {
            sortDoc = new Document();
        }

        Logger.debug(queryDoc.toString());
        state.setOutputDoc(sortDoc);
        state.getSource().setSortText(sortCriteria);

        try {

            // Receives the unfiltered document count of the whole collection.
            state.setDuration(collection.countDocuments());

            MongoIterable it;
            // if mode is random, run aggregation
            if (mode == SampleMode.RANDOM_DOCS) {

                final List<Document> pipeline = new ArrayList<Document>();
                // $match must come before $sample so the sample is drawn only from matching
                // documents.
                if(!queryDoc.isEmpty()) {
                    pipeline.add(new Document("$match", queryDoc));
                }
                pipeline.add(new Document("$sample", new Document("size", limit)));
                final AggregateIterable aggregateIt = collection.aggregate(pipeline);
                // Disk use is allowed so a large $sample can exceed the server's in-memory stage
                // limit.
                it = AggregateQuery.withOptions(aggregateIt, AggregationOptions.builder().allowDiskUse(true).build());
                resultCount = limit;
            }

            // otherwise perform a query (with sort)
            else {

                if(queryCriteria == null && sortCriteria == null) {
                    it = collection.find(queryDoc);
                }
                else {
                    it = collection.find(queryDoc).sort(sortDoc);
                }

                resultCount = collection.countDocuments(queryDoc);
                processedCount = 0;

                // Skips to the tail of the sorted result, e.g. 1000 matches with limit 100 skips
                // 900, leaving the last 100.
                if (mode == SampleMode.LAST_DOCS && limit < resultCount) {
                    it = ((FindIterable) it).skip((int) (resultCount - limit));
                }
            }

            // Caps the progress total at the limit for the sampling modes.
            if (mode == SampleMode.FIRST_DOCS || mode == SampleMode.LAST_DOCS || mode == SampleMode.RANDOM_DOCS) {
                if(limit < resultCount) {
                    resultCount = limit;
                }
            }

            // perform analysis for each document
            for (Object o : it) {
                final Document doc = (Document) o;
                // Checked per document, never inside the walk of one document.
                if(Thread.currentThread().isInterrupted() ||  this.aborted) {
                    Logger.debug("analysis aborted");
                    aborted = true;
                    break;
                }

                // increment the object field count for the root document
                state.root.countOne(FieldType.OBJECT);

                // Clear the list of visited keys and prime the document queue
                visited.clear();
                // visited is cleared per document, so incrementVisits counts each node at most
                // once per document.
                pending.add(new AnalysisQueueItem(this, doc, null, state.root.getObjectNode()));

                // process all of the items in the pending deque (depth first)
                while(!pending.isEmpty()) {
                    // push adds to the front and pollFirst takes from the front, so nested items
                    // are walked depth first.
                    AnalysisQueueItem item = pending.pollFirst();
                    if(item.list != null){
                        walkArray(item.list, (ArrayNode) item.node);
                    }
                    else if(item.document != null){
                        walkDocument(item.document, (ObjectNode) item.node);
                    }
                }

                ++processedCount;
                // Random mode needs no check here because $sample already returns at most limit
                // documents.
                if((mode == SampleMode.FIRST_DOCS || mode == SampleMode.LAST_DOCS) && processedCount >= limit) {
                    break;
                }
            }
            // Also reached after an abort break, but skipped when an exception is thrown.
            fieldTracker.flushAll();
        }
        catch (MongoSocketException e) {
            // MongoSocketException and MongoInterruptedException extend MongoException, so they
            // must be caught before it.
            String err = logprefix+" : Connection error!";
            Logger.error(e, err);
            state.setEndDate(new Date());
            listener.onError(state, err, e);
            return;

        } catch (MongoInterruptedException e) {
            // An interrupted database call is reported as an abort, not an error.
            aborted = true;
        }
        catch (MongoException e) {
            String err = logprefix+" : Database error!";
            Logger.error(e, err);
            state.setEndDate(new Date());
            listener.onError(state, err, e);
            return;

        }
        catch (IllegalStateException ex)
        {
            String err = logprefix+" : Error!";
            Logger.error(ex, err);
            state.setEndDate(new Date());
            listener.onError(state, err, ex);
            return;
        }
        catch(Throwable t)
        {
            String err = logprefix+" : An error occurred during the analysis!";
            Logger.error(t, err);
            state.setEndDate(new Date());
            listener.onError(state, err, t);
            return;
        }
        finally {
            // On error paths this runs after onError has already been called, so the listener sees
            // the state before the ratios are recalculated.
            finished = true;
            if(this.aborted) {
                aborted = true;
            }
            state.recalculateRatios();
            state.setEndDate(new Date());
        }

        // if aborted
        if(aborted){
            state.recalculateRatios();
            state.setSorted(true);
            String err = logprefix+" : The analysis was aborted";
            listener.onAbort(state, err);
        }
        else {
            listener.onComplete(state);
        }
    }

    private String logPrefix() {
        // Produces a prefix such as "[db.coll@path]" from group, key and source path.
        return "["+ state.getGroup()+"."+ state.getKey()+"@"+state.getSourcePath()+"]";
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Walks all fields in the document, queueing nested documents and arrays.
     */
    private void walkDocument(Document document, ObjectNode parent) {

        for (String key : document.keySet()) {

            Object value = document.get(key);
            FieldType type = CommandBuilder.typeOf(value);

            TypedFieldNode spec = parent.getFieldNode(key, type);
            fieldTracker.add(spec, value);

            // increment the parent field type count
            DocumentField rec = spec.findObjectAncestor();

            if(!visited.contains(rec)) {
                rec.incrementVisits();
                visited.add(rec);
            }

            // increment the specific field type counts
            if(!visited.contains(spec)) {
                spec.incrementVisits();
                visited.add(spec);
            }
            // Nested values are queued rather than walked recursively, keeping nesting depth off
            // the call stack.
            if(type == FieldType.OBJECT) {
                pending.push(new AnalysisQueueItem(this, (Document) value, null, spec));
            }
            else if(type == FieldType.ARRAY) {
                pending.push(new AnalysisQueueItem(this, null, (List) value, spec));
            }
        }
    }

    /**
     * Walks all elements in the list, queueing nested documents and arrays.
     */
    private void walkArray(List list, final ArrayNode spec) {
        int i = 0;
        for (Object o : list) {

            FieldType type = CommandBuilder.typeOf(o);

            // Summary mode only records element types: no values are tracked and nested elements
            // are not walked.
            if(summaryOnly) {
                spec.addSummaryType(type);
            }
            else {
                // i advances only here, so element indexes count only in the non-summary path.
                TypedFieldNode node = spec.getElementNode(type, i++);
                fieldTracker.add(node, o);
                if(!visited.contains(node)) {
                    node.incrementVisits();
                    node.getParent().incrementVisits();
                    visited.add(node);
                }
                if(type == FieldType.OBJECT) {
                    pending.push(new AnalysisQueueItem(this, (Document) o, null, node));
                }
                else if(type == FieldType.ARRAY){
                    pending.push(new AnalysisQueueItem(this, null, (List) o, node));
                }
            }
        }
    }

    /**
     * Resolves the connection from the config, either directly or by its id.
     */
    private OpenConnection resolveConnection(AnalysisConfig spec) {
        OpenConnection connection;
        final Optional<OpenConnection> conn = spec.getConnection();
        // A direct connection takes precedence over a connection id.
        if(conn.isPresent()) {
            connection = conn.get();
        }
        else {
            final Optional<UUID> c =  spec.getConnectionId();
            if(c.isPresent()) {
                connection = AppWindow.getInstance().getConnectionManager().loadConnection(c.get(), false);
            }
            else {
                throw new IllegalArgumentException("No valid connection or connection id could be found in 'source'");
            }
        }
        return connection;
    }

    /**
     * The number of documents to be processed.
     */
    public long getResultCount() {
        return resultCount;
    }

    public int getProcessedCount() {
        return processedCount;
    }


    public void abort() {
        aborted = true;
    }

}
