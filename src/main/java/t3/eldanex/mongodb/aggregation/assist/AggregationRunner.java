package t3.eldanex.mongodb.aggregation.assist;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.aggregation.AggregationHost;
import t3.eldanex.gui.aggregation.PipelineStage;
import t3.utils.completion.AggregationQuery;

/**
 * Finds the field names of the documents that go into a pipeline stage, for completions: it runs
 * the stages before it on a sample of the collection, on a thread of its own.
 */
public class AggregationRunner {

    /**
     * How many documents of the stage's input are read for their field names.
     */
    private static final int SAMPLE_SIZE = 20;
    private static final long TIMEOUT_SECONDS = 3;

    private volatile AggregationQuery query;
    private final Supplier<String> database;
    private final Supplier<String> collection;
    /**
     * The stage's number and the pipeline's stages, read anew on each run.
     */
    private final Supplier<Pair<Integer, List<PipelineStage>>> stage;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "aggregation completions");
        thread.setDaemon(true);
        return thread;
    });

    public AggregationRunner(AggregationQuery query, Supplier<String> database, Supplier<String> collection,
                             Supplier<Pair<Integer, List<PipelineStage>>> stage) {
        this.query = query;
        this.database = database;
        this.collection = collection;
        this.stage = stage;
    }

    /**
     * Replaces the connection and database the samples are read from.
     */
    public void setQuery(AggregationQuery query) {
        this.query = query;
    }

    /**
     * The field names (with dotted paths of embedded documents) of the stage's input; empty when
     * they cannot be read in time.
     */
    public Set<String> getFieldNames() {
        Pair<Integer, List<PipelineStage>> current = stage.get();
        List<Document> pipeline = new ArrayList<>();
        for (PipelineStage previous : current.getSecond()) {
            if (previous.getIndex() < current.getFirst() && previous.isEnabled()) {
                try {
                    pipeline.add(new Document(previous.getOperator(), AggregationHost.parseSpecification(previous)));
                } catch (Exception e) {
                    // A stage still being written cannot be read; the fields stop before it.
                    break;
                }
            }
        }
        pipeline.add(new Document("$limit", SAMPLE_SIZE));
        AggregationQuery target = query;
        String databaseName = database.get();
        String collectionName = collection.get();
        Future<Set<String>> fields = executor.submit(() -> {
            Set<String> names = new TreeSet<>();
            for (Document document : target.getConnection().getDatabase(databaseName).getCollection(collectionName).aggregate(pipeline)) {
                collectNames("", document, names);
            }
            return names;
        });
        try {
            return fields.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.debug(e, "Cannot read the fields of the stage input");
            fields.cancel(true);
            return new TreeSet<>();
        }
    }

    private static void collectNames(String prefix, Map<String, Object> document, Set<String> names) {
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            String name = prefix + entry.getKey();
            names.add(name);
            if (entry.getValue() instanceof Document) {
                collectNames(name + ".", (Document) entry.getValue(), names);
            }
        }
    }

    /**
     * Stops the runner's thread; the editor it served is closed.
     */
    public void shutdown() {
        executor.shutdownNow();
    }
}
