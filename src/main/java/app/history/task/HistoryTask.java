package app.history.task;

import com.mongodb.MongoInterruptedException;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.comparison.ComparisonConfig;
import app.comparison.DocumentComparator;
import app.comparison.FieldMatcherList;
import t3.diff.result.state.ComparisonState;
import app.diff.view.DiffResult;
import t3.diff.result.view.DocumentPair;
import t3.history.batch.BatchJob;
import t3.restore.key.DocumentKey;
import t3.restore.key.DocumentPairCache;
import vault.store.StoreException;
import app.utils.StoppedException;

/**
 * Abstract class that handles processing of the document comparisons of the diff view.
 * Document pairs that are already held in the cache of the batch job are compared directly,
 * all others are handed to the implementing task.
 */
public abstract class HistoryTask implements Runnable {

    protected final BatchJob job;

    public HistoryTask(BatchJob job) {
        this.job = job;
    }

    /**
     * Pulls a range of document pairs from the batch job and then generates the appropriate diff for them
     * and sets the results onto the batch job to pass them onto the consumer.
     */
    @Override
    public final void run() {
        // Any exception ends the whole batch: no partial results are set, and job.fail receives
        // the error instead.
        try {
            List < ComparisonState > states = job.getItems();
            int from = job.getOffset();
            int range = job.getLimit();
            ComparisonConfig config = job.getConfig();
            DocumentPairCache encryptedCache = job.getCache();
            FieldMatcherList fields = config.getIgnoredFields();
            List < DiffResult > results = new ArrayList <>();
            // The end is clamped to the list size, so with 10 items, offset 8 and limit 5, only
            // items 8 and 9 are compared. An offset beyond the size throws. The sublist is a view
            // of the job's list, so that list must not change structurally during the loop.
            List < ComparisonState > pairs = states.subList(from, Math.min(from + range, states.size()));

            for (ComparisonState pair : pairs) {
                // Checked once per pair, so a stop takes effect before the next comparison. The
                // thrown StoppedException reaches job.fail through the generic catch.
                if (Thread.currentThread().isInterrupted()) {
                    throw new StoppedException();
                }
                Object id = pair.getKey();
                DocumentComparator comparator = new DocumentComparator(config);
                DocumentKey key = DocumentKey.of(id);
                // For a cached pair, the first document is the source side and the second is the
                // target side. No call to process is made for it.
                if (encryptedCache.hasKey(key)) {
                    Document target = encryptedCache.getSecondDocument(key);
                    Document source = encryptedCache.getFirstDocument(key);
                    DocumentPair documentPair = new DocumentPair(source, target);
                    DiffResult result = comparator.compare(documentPair, pair, fields);
                    results.add(result);
                } else {
                    DiffResult result = process(pair, comparator);
                    results.add(result);
                }
            }
            job.setResults(results);
        } catch (MongoInterruptedException e) {
            Logger.error(e);
            job.fail(new StoppedException());
            Thread.currentThread().interrupt();
        } catch (Exception ex) {
            Logger.error(ex);
            job.fail(ex);
            // The thread is marked interrupted after any failure, not only after interruptions.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Method that applies the specified comparison to a pair of documents. The document pair's source
     * stems from the document at that same record submitted to history.
     * @param pair the comparison state that holds the key of the document.
     * @param comparator the document comparator that compares the corresponding document pair and produces a diff.
     * @return the result of the comparison.
     * @throws StoreException if an error occurs when reading the history data.
     */
    abstract DiffResult process(ComparisonState pair, DocumentComparator comparator) throws StoreException;

}
