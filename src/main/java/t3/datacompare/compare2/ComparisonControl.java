package t3.datacompare.compare2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import com.mongodb.client.model.Projections;

import app.comparison.CollectionConfig;
import app.comparison.ComparisonConfig;
import app.comparison.DocumentComparator;
import app.compare2.CompareResultsView;
import app.compare2.ComparisonRunner;
import app.utils.connman.Connection3;
import app.utils.document.DiffStatus;
import t3.compare.compare2.model.ResultNode;
import t3.diff.result.state.ComparisonState;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.json.JsonParseException2;
import t3.utils.stream.CommandBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The result of one comparison of a data compare and sync run: the documents of the source
 * collection are matched by _id with those of the target collection and compared on the
 * runner's threads; the view then shows how many pairs differ, are identical or exist on one side
 * only, in the rows of a {@link CompareResultsView}.
 */
public class ComparisonControl extends CompareResultsView {

    /** The rows of the result table, in this order. */
    private static final DiffStatus[] SHOWN = { DiffStatus.DIFFERING, DiffStatus.SOURCE_ONLY,
            DiffStatus.TARGET_ONLY, DiffStatus.IDENTICAL };
    private static final String[] SHOWN_LABELS = { "Differing", "Source only", "Target only", "Identical" };

    private final ComparisonConfig config;
    private final Connection3 source;
    private final Connection3 target;

    private ComparisonControl(Composite parent, ComparisonConfig config, String title, Connection3 source,
            Connection3 target) {
        super(parent);
        this.config = config;
        this.source = source;
        this.target = target;

        titleLabel.setText(title + ": "
                + Connection3.describeCollection(source, config.getSourceConfig().getDatabaseName(), config.getSourceConfig().getCollectionName())
                + " \u2192 "
                + Connection3.describeCollection(target, config.getTargetConfig().getDatabaseName(), config.getTargetConfig().getCollectionName()));
    }

    /**
     * Builds the view of the comparison in the parent and starts the comparison on the runner's
     * threads.
     *
     * @param title the name shown before the two collections
     * @param source the open source connection, or null when none of the run's has the config's id
     * @param target the open target connection, or null likewise
     */
    public static ComparisonControl create(Composite parent, ComparisonConfig config, String title, Connection3 source,
            Connection3 target, ComparisonRunner runner) {
        ComparisonControl control = new ComparisonControl(parent, config, title, source, target);
        if (source == null || target == null) {
            control.statusLabel.setText("Not compared: the " + (source == null ? "source" : "target") + " connection is not open.");
            return control;
        }
        control.statusLabel.setText("Comparing...");
        runner.getExecutor().submit(control::compareInBackground);
        return control;
    }

    private void compareInBackground() {
        try {
            Map<DiffStatus, Integer> counts = compare();
            SwtUtils.runAsync(getDisplay(), () -> showCounts(counts));
        } catch (Exception e) {
            Logger.error(e, "Comparison failed");
            SwtUtils.runAsync(getDisplay(), () -> {
                if (!statusLabel.isDisposed()) {
                    statusLabel.setText("The comparison failed: " + e.getMessage());
                }
            });
        }
    }

    /**
     * Compares each source document with the target document of its _id, then counts the target
     * documents whose _id no source document has.
     */
    Map<DiffStatus, Integer> compare() throws JsonParseException2 {
        CollectionConfig sourceConfig = config.getSourceConfig();
        CollectionConfig targetConfig = config.getTargetConfig();
        DocumentComparator comparator = new DocumentComparator(config);
        Map<DiffStatus, Integer> counts = new EnumMap<>(DiffStatus.class);
        Set<Object> sourceIds = new HashSet<>();

        for (Document document : source.getDatabase(sourceConfig.getDatabaseName())
                .getCollection(sourceConfig.getCollectionName()).find(filterOf(sourceConfig))
                .projection(Projections.include("_id"))) {
            Object id = document.get("_id");
            sourceIds.add(id);
            ComparisonState state = new ComparisonState(null, sourceConfig, targetConfig, id, id);
            comparator.compare(comparator.toDocumentPair(state, source, target), state, config.getEffectiveMatchFields());
            if (state.getStatus() != null) {
                counts.merge(state.getStatus(), 1, Integer::sum);
            }
        }
        for (Document document : target.getDatabase(targetConfig.getDatabaseName())
                .getCollection(targetConfig.getCollectionName()).find(filterOf(targetConfig))
                .projection(Projections.include("_id"))) {
            if (!sourceIds.contains(document.get("_id"))) {
                counts.merge(DiffStatus.TARGET_ONLY, 1, Integer::sum);
            }
        }
        return counts;
    }

    private static Document filterOf(CollectionConfig collectionConfig) throws JsonParseException2 {
        return CommandBuilder.toDocument(new JsonParser().parse(collectionConfig.getFilterQuery(), false));
    }

    private void showCounts(Map<DiffStatus, Integer> counts) {
        if (isDisposed()) {
            return;
        }
        statusLabel.setText("Compared.");
        List<ResultNode> results = new ArrayList<>();
        for (int i = 0; i < SHOWN.length; i++) {
            results.add(new ResultNode(SHOWN_LABELS[i], String.valueOf(counts.getOrDefault(SHOWN[i], 0))));
        }
        showResults(results);
    }
}
