package app.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.utils.format.DocumentFormatter;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.query.FindQuery;

/**
 * Runs a value search in the background: every document that the query finds in each of the
 * collections is walked field by field, and each field whose name (path) or value contains the
 * search text becomes a {@link QueryResultRow}. Results and the end of the run are handed to the
 * UI thread; once stopped, the run ends after the document it is reading.
 */
public class SearchRunner {

    private volatile boolean running = false;
    private volatile Throwable error = null;
    private volatile int generation = 0;

    public boolean isRunning() {
        return running;
    }

    /**
     * The error that ended the last run, or null.
     */
    public Throwable getError() {
        return error;
    }

    public void stop() {
        running = false;
    }

    /**
     * @param collections the MongoCollections to search, in order
     * @param query       the filter, projection, sort, skip and limit applied in each collection
     * @param onResults   gets each document's matches (a list of QueryResultRow) on the UI thread
     * @param onDone      runs on the UI thread when the run has ended, also when stopped or failed
     */
    public void start(List collections, String search, boolean matchCase, boolean regex, FindQuery query,
            Consumer<List> onResults, Runnable onDone, SearchMode mode) {
        Display display = Display.getCurrent();
        error = null;
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        List<MongoCollection<Document>> targets = new ArrayList<>(collections);
        int run = ++generation;
        running = true;
        Thread thread = new Thread(() -> {
            try {
                // an invalid regular expression ends the run with its error
                Pattern pattern = Pattern.compile(regex ? search : Pattern.quote(search), flags);
                for (MongoCollection<Document> collection : targets) {
                    if (!running || generation != run) {
                        break;
                    }
                    searchCollection(collection, pattern, query, mode, display, onResults, run);
                }
            } catch (Exception e) {
                Logger.warn(e, "Value search failed");
                error = e;
            } finally {
                runOnUi(display, () -> {
                    if (generation == run) {
                        running = false;
                        onDone.run();
                    }
                });
            }
        }, "Value search");
        thread.setDaemon(true);
        thread.start();
    }

    private void searchCollection(MongoCollection<Document> collection, Pattern pattern, FindQuery query,
            SearchMode mode, Display display, Consumer<List> onResults, int run) {
        String databaseName = collection.getNamespace().getDatabaseName();
        String collectionName = collection.getNamespace().getCollectionName();
        FindIterable<Document> found = collection.find(orEmpty(query.getFilter()))
                .projection(query.getProjection())
                .sort(query.getSort())
                .skip(query.getSkip())
                .limit(query.getLimit());
        DocumentFormatter formatter = new DocumentFormatter();
        try (MongoCursor<Document> cursor = found.iterator()) {
            while (running && generation == run && cursor.hasNext()) {
                RootNode root = JsonParser.toTree(cursor.next());
                List<QueryResultRow> rows = new ArrayList<>();
                collectMatches(root, pattern, mode, formatter, databaseName, collectionName, rows);
                if (!rows.isEmpty()) {
                    runOnUi(display, () -> onResults.accept(rows));
                }
            }
        }
    }

    private static Document orEmpty(Document doc) {
        return doc == null ? new Document() : doc;
    }

    /**
     * Checks the children of the node and their descendants: names in NAME and VALUE_NAME mode,
     * the values of fields that are no document or array in VALUE and VALUE_NAME mode.
     */
    private static void collectMatches(CollectionNode parent, Pattern pattern, SearchMode mode, DocumentFormatter formatter,
            String databaseName, String collectionName, List<QueryResultRow> rows) {
        for (Object child : parent.getChildren()) {
            DocNode node = (DocNode) child;
            List<Pair<Integer, Integer>> keyMatches = new ArrayList<>();
            List<Pair<Integer, Integer>> valueMatches = new ArrayList<>();
            if (mode != SearchMode.VALUE) {
                // only the field's own name, the last part of its path, is searched
                String path = StringUtils.join(node.getPathNames(), ".");
                int nameStart = path.length() - node.getName().length();
                for (Pair<Integer, Integer> range : find(pattern, node.getName())) {
                    keyMatches.add(new Pair<>(nameStart + range.getFirst(), nameStart + range.getSecond()));
                }
            }
            if (mode != SearchMode.NAME && !(node instanceof CollectionNode)) {
                valueMatches.addAll(findInValue(pattern, node, formatter));
            }
            if (!keyMatches.isEmpty() || !valueMatches.isEmpty()) {
                rows.add(new QueryResultRow(databaseName, collectionName, node, keyMatches, valueMatches));
            }
            if (node instanceof CollectionNode) {
                collectMatches((CollectionNode) node, pattern, mode, formatter, databaseName, collectionName, rows);
            }
        }
    }

    /**
     * A string is searched as it is, and the ranges are placed where it stands in the value text
     * (inside the quotes); any other value is searched in its value text.
     */
    private static List<Pair<Integer, Integer>> findInValue(Pattern pattern, DocNode node, DocumentFormatter formatter) {
        String shown = formatter.format(node);
        Object value = node.getValue();
        if (!(value instanceof String)) {
            return find(pattern, shown);
        }
        int shift = shown.indexOf((String) value);
        if (shift < 0) {
            // the value text escapes some characters: each range is placed after the escaped text before it
            List<Pair<Integer, Integer>> placed = new ArrayList<>();
            for (Pair<Integer, Integer> range : find(pattern, (String) value)) {
                placed.add(new Pair<>(formatter.format(((String) value).substring(0, range.getFirst())).length() - 1,
                        formatter.format(((String) value).substring(0, range.getSecond())).length() - 1));
            }
            return placed;
        }
        List<Pair<Integer, Integer>> ranges = find(pattern, (String) value);
        List<Pair<Integer, Integer>> shifted = new ArrayList<>();
        for (Pair<Integer, Integer> range : ranges) {
            shifted.add(new Pair<>(shift + range.getFirst(), shift + range.getSecond()));
        }
        return shifted;
    }

    private static List<Pair<Integer, Integer>> find(Pattern pattern, String text) {
        List<Pair<Integer, Integer>> ranges = new ArrayList<>();
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            if (m.end() == m.start()) {
                // an empty match (e.g. regex "a*" before a "b") is no range; the next find goes on after it
                continue;
            }
            ranges.add(new Pair<>(m.start(), m.end()));
        }
        return ranges;
    }

    private static void runOnUi(Display display, Runnable runnable) {
        if (display != null && !display.isDisposed()) {
            display.asyncExec(runnable);
        } else {
            runnable.run();
        }
    }
}
