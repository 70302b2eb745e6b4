package t3.datacompare.compare2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Projections;

import app.comparison.CollectionConfig;
import app.comparison.CompareMode;
import app.comparison.ComparisonConfig;
import app.comparison.DocumentComparator;
import app.compare2.CompareResultsView;
import app.compare2.ComparisonRunner;
import app.csvexport.CsvExporter;
import app.eldanex.gui.AppWindow;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import app.utils.docsview.DocumentHandle;
import app.utils.docsview.MongoDocumentController;
import app.utils.document.DiffStatus;
import app.utils.document.DocNode;
import app.utils.meta.Location;
import app.utils.meta.Pair2;
import t3.compare.compare2.model.ResultNode;
import t3.diff.docs.view.DiffView;
import t3.diff.result.state.ComparisonState;
import t3.diff.result.view.DocumentPair;
import t3.utils.format.json.parser.JsonParser;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.json.JsonParseException2;
import t3.utils.operations.Operation;
import t3.utils.stream.CommandBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The result of one comparison of a data compare and sync run: the documents of the source
 * collection are matched by _id (or by the chosen match fields) with those of the target
 * collection and compared on the runner's threads; the view then shows how many pairs differ, are
 * identical or exist on one side only, in the rows of a {@link CompareResultsView}, and below them
 * the documents that are not identical, source and target side by side, which the Synchronize
 * buttons write from one side to the other.
 */
public class ComparisonControl extends CompareResultsView implements DiffView {

    /** The rows of the result table, in this order. */
    private static final DiffStatus[] SHOWN = { DiffStatus.DIFFERING, DiffStatus.SOURCE_ONLY,
            DiffStatus.TARGET_ONLY, DiffStatus.IDENTICAL };
    private static final String[] SHOWN_LABELS = { "Differing", "Source only", "Target only", "Identical" };

    private final ComparisonConfig config;
    private final OpenConnection source;
    private final OpenConnection target;
    private ComparisonRunner runner;
    private final MongoDocumentController controller = new MongoDocumentController();
    /** The pairs that are not identical: the source document first, the target document second. */
    final List<Pair2> rows = new ArrayList<>();
    /** One item per row: source document, status, target document. */
    final Table differences;
    /** The synchronization started last. */
    private DocumentHandle current;
    /** Offered while there are rows to synchronize. */
    private final List<Button> syncButtons = new ArrayList<>();
    private final Button exportButton;
    /** The comparison's entry under the operation of its run, until it ends; null outside a run. */
    private Operation<?> operation;

    private ComparisonControl(Composite parent, ComparisonConfig config, String title, OpenConnection source,
            OpenConnection target) {
        super(parent);
        this.config = config;
        this.source = source;
        this.target = target;
        differences = new Table(this, SWT.BORDER | SWT.FULL_SELECTION);
        differences.setHeaderVisible(true);
        differences.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        for (String column : new String[] { "Source document", "Status", "Target document" }) {
            new TableColumn(differences, SWT.LEFT).setText(column);
        }
        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
        for (Location side : Location.values()) {
            Button button = new Button(buttons, SWT.PUSH);
            button.setText(side == Location.SOURCE ? "Synchronize to Target" : "Synchronize to Source");
            button.addSelectionListener(new SynchronizeListener(this, side));
            button.setEnabled(false);
            syncButtons.add(button);
        }
        exportButton = new Button(this, SWT.PUSH);
        exportButton.setText("Export differences...");
        exportButton.setEnabled(false);
        exportButton.addSelectionListener(new ExportDifferencesListener(this));

        titleLabel.setText(TextUtils.escape(title + ": "
                + OpenConnection.describeCollection(source, config.getSourceConfig().getDatabaseName(), config.getSourceConfig().getCollectionName())
                + " \u2192 "
                + OpenConnection.describeCollection(target, config.getTargetConfig().getDatabaseName(), config.getTargetConfig().getCollectionName())));
    }

    /**
     * Builds the view of the comparison in the parent and starts the comparison on the runner's
     * threads.
     *
     * @param title the name shown before the two collections
     * @param source the open source connection, or null when none of the run's has the config's id
     * @param target the open target connection, or null likewise
     */
    public static ComparisonControl create(Composite parent, ComparisonConfig config, String title, OpenConnection source,
            OpenConnection target, ComparisonRunner runner) {
        ComparisonControl control = new ComparisonControl(parent, config, title, source, target);
        control.runner = runner;
        if (runner.getOperation() != null) {
            control.operation = AppWindow.getInstance().getTaskService().newOperation().withParent(runner.getOperation())
                    .setTitle(control.titleLabel.getText().replace("&&", "&"));
        }
        if (source == null || target == null) {
            control.statusLabel.setText("Not compared: the " + (source == null ? "source" : "target") + " connection is not open.");
            IllegalStateException notOpen = new IllegalStateException(control.statusLabel.getText());
            SwtUtils.runAsync(control.getDisplay(), () -> control.ended(notOpen));
            return control;
        }
        control.statusLabel.setText("Comparing...");
        runner.getExecutor().submit(control::compareInBackground);
        return control;
    }

    private void compareInBackground() {
        try {
            List<Pair2> found = new ArrayList<>();
            Map<DiffStatus, Integer> counts = compare(found);
            SwtUtils.runAsync(Display.getDefault(), () -> showCounts(counts, found));
        } catch (Exception e) {
            Logger.error(e, "Comparison failed");
            SwtUtils.runAsync(Display.getDefault(), () -> {
                ended(e);
                if (!statusLabel.isDisposed()) {
                    statusLabel.setText("The comparison failed: " + e.getMessage());
                }
            });
        }
    }

    /**
     * Compares each source document with the target document of its _id, or, when the
     * configuration matches on chosen fields, with the first target document of the same values of
     * those fields, in the fields that the projections keep; then counts the target documents that
     * no source document matched. The pairs that are not identical go to found, whole.
     */
    Map<DiffStatus, Integer> compare(List<Pair2> found) throws JsonParseException2 {
        CollectionConfig sourceConfig = config.getSourceConfig();
        CollectionConfig targetConfig = config.getTargetConfig();
        DocumentComparator comparator = new DocumentComparator(config);
        Map<DiffStatus, Integer> counts = new EnumMap<>(DiffStatus.class);
        Set<Object> matchedIds = new HashSet<>();
        List<String> matchFields = new ArrayList<>(List.of("_id"));
        config.getEffectiveMatchFields().forEach(field -> matchFields.add(field.fieldName));

        try (MongoCursor<Document> cursor = source.getDatabase(sourceConfig.getDatabaseName())
                .getCollection(sourceConfig.getCollectionName()).find(filterOf(sourceConfig))
                .projection(Projections.include(matchFields)).iterator()) {
            while (cursor.hasNext()) {
            Document document = cursor.next();
            Object id = config.isMatchOnId() ? document.get("_id") : matchedTargetId(document, matchFields);
            ComparisonState state = new ComparisonState(null, sourceConfig, targetConfig, document.get("_id"), id);
            DocumentPair pair = comparator.toDocumentPair(state, source, target);
            // the matched target's own _id: NumberLong(1) matches 1 but is not equal to it in a set
            if (pair.getTargetDocument() != null) {
                matchedIds.add(pair.getTargetDocument().get("_id"));
            }
            comparator.compare(new DocumentPair(projected(pair.getSourceDocument(), sourceConfig, source),
                    projected(pair.getTargetDocument(), targetConfig, target)), state,
                    config.getCompareMode() == CompareMode.IGNORE_FIELDS ? config.getIgnoredFields() : null);
            if (state.getStatus() != null) {
                counts.merge(state.getStatus(), 1, Integer::sum);
            }
            if (state.getStatus() != null && state.getStatus() != DiffStatus.IDENTICAL) {
                found.add(new Pair2(pair.getSourceDocument(), pair.getTargetDocument()));
            }
            }
        }
        try (MongoCursor<Document> cursor = target.getDatabase(targetConfig.getDatabaseName())
                .getCollection(targetConfig.getCollectionName()).find(filterOf(targetConfig))
                .projection(Projections.include("_id")).iterator()) {
            while (cursor.hasNext()) {
            Document document = cursor.next();
            if (!matchedIds.contains(document.get("_id"))) {
                counts.merge(DiffStatus.TARGET_ONLY, 1, Integer::sum);
                found.add(new Pair2(null, comparator.findDocument(document.get("_id"), targetConfig, target)));
            }
            }
        }
        return counts;
    }

    /**
     * The _id of the first target document whose match fields (after _id) hold the values of the
     * source document's, or null when none does.
     */
    private Object matchedTargetId(Document sourceDocument, List<String> matchFields) throws JsonParseException2 {
        Document filter = filterOf(config.getTargetConfig());
        for (String field : matchFields.subList(1, matchFields.size())) {
            filter.put(field, sourceDocument.getEmbedded(List.of(field.split("\\.")), Object.class));
        }
        Document matched = target.getDatabase(config.getTargetConfig().getDatabaseName())
                .getCollection(config.getTargetConfig().getCollectionName()).find(filter)
                .projection(Projections.include("_id")).first();
        return matched == null ? null : matched.get("_id");
    }

    /**
     * The document as the side's projection shows it (read again by its _id, unless the projection
     * is empty), which is what is compared; null for no document.
     */
    private static Document projected(Document document, CollectionConfig side, OpenConnection connection)
            throws JsonParseException2 {
        Document projection = CommandBuilder.toDocument(new JsonParser().parse(side.getProjectionFields(), true));
        return document == null || projection.isEmpty() ? document : connection.getDatabase(side.getDatabaseName())
                .getCollection(side.getCollectionName()).find(new Document("_id", document.get("_id"))).projection(projection).first();
    }

    private static Document filterOf(CollectionConfig collectionConfig) throws JsonParseException2 {
        return CommandBuilder.toDocument(new JsonParser().parse(collectionConfig.getFilterQuery(), false));
    }

    private void showCounts(Map<DiffStatus, Integer> counts, List<Pair2> found) {
        ended(null);
        if (isDisposed()) {
            return;
        }
        statusLabel.setText("Compared.");
        List<ResultNode> results = new ArrayList<>();
        for (int i = 0; i < SHOWN.length; i++) {
            results.add(new ResultNode(SHOWN_LABELS[i], String.valueOf(counts.getOrDefault(SHOWN[i], 0))));
        }
        showResults(results);
        rows.clear();
        rows.addAll(found);
        differences.removeAll();
        for (Pair2 row : rows) {
            showRow(new TableItem(differences, SWT.NONE), row);
        }
        for (TableColumn column : differences.getColumns()) {
            column.pack();
        }
        exportButton.setEnabled(!rows.isEmpty());
        syncButtons.forEach(button -> button.setEnabled(!rows.isEmpty()));
    }

    /**
     * Ends the comparison's entry in the Operations pane, failed with the error when there is one.
     * Runs on the UI thread, which starts all comparisons of a run before any of them can end.
     */
    private void ended(Exception error) {
        if (operation != null && error == null) {
            operation.done("Compared.");
        } else if (operation != null) {
            operation.fail("The comparison failed", error);
        }
        operation = null;
    }

    /**
     * Opens the CSV export of the rows' documents (the source document, or the target one of a
     * target-only row), read again by their _id, so a document removed since the comparison is left
     * out.
     */
    void exportDifferences() {
        List<Object> sourceIds = new ArrayList<>();
        List<Object> targetIds = new ArrayList<>();
        for (Pair2 row : rows) {
            if (row.first != null) {
                sourceIds.add(((Document) row.first).get("_id"));
            } else {
                targetIds.add(((Document) row.second).get("_id"));
            }
        }
        List<Document> documents = new ArrayList<>();
        source.getDatabase(config.getSourceConfig().getDatabaseName()).getCollection(config.getSourceConfig().getCollectionName())
                .find(Filters.in("_id", sourceIds)).into(documents);
        target.getDatabase(config.getTargetConfig().getDatabaseName()).getCollection(config.getTargetConfig().getCollectionName())
                .find(Filters.in("_id", targetIds)).into(documents);
        CsvExporter.open(getShell(), documents);
    }

    private static void showRow(TableItem item, Pair2 row) {
        item.setText(new String[] { row.first == null ? "" : ((Document) row.first).toJson(),
                row.first == null ? "Target only" : row.second == null ? "Source only" : "Differing",
                row.second == null ? "" : ((Document) row.second).toJson() });
    }

    /**
     * Writes the documents of the side to the other side's collection.
     */
    void synchronize(Location side) {
        CollectionConfig other = side == Location.SOURCE ? config.getTargetConfig() : config.getSourceConfig();
        current = controller.synchronize(this, new ArrayList<>(rows), side,
                controller.getCollection(side == Location.SOURCE ? target : source, other.getDatabaseName(),
                        other.getCollectionName()));
    }

    /** The index of the row that holds the document on the side, or -1. */
    private int indexOf(Object document, Location side) {
        for (int i = 0; i < rows.size(); i++) {
            if ((side == Location.SOURCE ? rows.get(i).first : rows.get(i).second) == document) {
                return i;
            }
        }
        return -1;
    }

    /** Compares again once a value of a document was written. */
    @Override
    public void nodeUpdated(DocNode node) {
        refresh();
    }

    @Override
    public boolean isCurrent(DocumentHandle handle) {
        return handle == current;
    }

    @Override
    public void replaceDocument(Object document, Location side, Object previous) {
        int index = indexOf(document, side);
        if (index < 0) {
            return;
        }
        // the document written over one matched on other fields kept that one's _id
        Object written = previous == null ? document : new Document((Document) document).append("_id", ((Document) previous).get("_id"));
        if (side == Location.SOURCE) {
            rows.get(index).second = written;
        } else {
            rows.get(index).first = written;
        }
        showRow(differences.getItem(index), rows.get(index));
    }

    @Override
    public void removeDocument(Object document, Location side) {
        int index = indexOf(document, side);
        if (index < 0) {
            return;
        }
        if (side == Location.SOURCE) {
            rows.get(index).first = null;
        } else {
            rows.get(index).second = null;
        }
        if (rows.get(index).first == null && rows.get(index).second == null) {
            rows.remove(index);
            differences.remove(index);
        } else {
            showRow(differences.getItem(index), rows.get(index));
        }
    }

    @Override
    public void markSynchronized(Object document, Location side) {
        int index = indexOf(document, side);
        if (index >= 0) {
            differences.getItem(index).setText(1, "Synchronized");
        }
    }

    @Override
    public void reportError(String message, Throwable error) {
        DialogUtils.showError(getShell(), message, error);
    }

    @Override
    public void refresh() {
        statusLabel.setText("Comparing...");
        runner.getExecutor().submit(this::compareInBackground);
    }

    @Override
    public void restoreFocus() {
        differences.setFocus();
    }

    @Override
    public void showInfo(String title, String message) {
        DialogUtils.showInfo(getShell(), title, message);
    }

    /**
     * A Synchronize button: writes the documents of its side to the other side.
     */
    static class SynchronizeListener extends SelectionAdapter {
        final ComparisonControl owner;
        final Location side;

        SynchronizeListener(ComparisonControl owner, Location side) {
            this.owner = owner;
            this.side = side;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            owner.synchronize(side);
        }
    }
}
