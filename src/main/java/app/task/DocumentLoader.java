package app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Feature;
import app.utils.SqlExportFactory;
import app.utils.TextUtils;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.document.CollectionNode;
import app.utils.document.DocNode;
import app.utils.sqlexport.schema.SchemaField;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.export.unit.ExportContext;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.stream.CommandBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The licence gates of data masking in imports and exports, how the number of masked fields is
 * shown next to them, and the check of an import's units before it runs.
 */
public final class DocumentLoader {

    private DocumentLoader() {
    }

    /**
     * Whether the licence in force has data masking; without it masking configs are left out.
     */
    public static boolean isDataMaskingAvailable() {
        return AppInfo.hasFeature(Feature.DATA_MASKING);
    }

    /** The most documents a masked import or export carries while masking is limited. */
    public static final int documentLimit = 1000;

    /** Whether masked imports and exports stop at {@link #documentLimit}: under a trial licence. */
    public static boolean isLimitEnabled() {
        return AppInfo.getLicense().isTrialOnly();
    }

    /**
     * Whether the licence in force is of the Ultimate edition.
     */
    public static boolean isUltimate() {
        return AppInfo.getLicense().getEdition() == Edition.ENTERPRISE;
    }

    /**
     * Shows "n masked field(s)" in the label.
     */
    public static void showMaskedFieldCount(Label label, int maskedFieldCount) {
        label.setText(TextUtils.countOf(maskedFieldCount, "masked field"));
        label.getParent().layout(true, true);
    }

    /**
     * Tells the user when the target connection of one of the import's units is no longer saved.
     */
    public static void checkImportUnits(Shell shell, List<ImportUnit> units) {
        for (ImportUnit unit : units) {
            if (unit.getTarget() != null && unit.getTarget().getConnectionId() != null
                    && !ConnectionManager.getInstance().contains(unit.getTarget().getConnectionId())) {
                DialogUtils.showError(shell, "Missing connection",
                        "The import " + unit.describe() + " uses a connection that is no longer saved.");
                return;
            }
        }
    }

    /**
     * Tells the user when a connection of one of the export's units is no longer saved.
     */
    public static void checkUnits(Shell shell, List<ExportContext> units) {
        for (ExportContext unit : units) {
            for (UUID connectionId : unit.getConnectionIds()) {
                if (!ConnectionManager.getInstance().contains(connectionId)) {
                    DialogUtils.showError(shell, "Missing connection",
                            "The export " + unit.describe() + " uses a connection that is no longer saved.");
                    return;
                }
            }
        }
    }

    /**
     * Whether a task resumes where its last run stopped: each of its units has a readable point
     * to resume from (null: the unit has none).
     */
    public static boolean canResumeAll(List<ResumePoint> resumePoints) {
        return !resumePoints.isEmpty()
                && resumePoints.stream().allMatch(point -> point != null && point.isPresent() && point.isValid());
    }

    /**
     * Asks before a masking in place, which writes the masked documents over those of the source
     * collection.
     */
    public static boolean confirm(Shell shell) {
        return DialogUtils.confirmOkCancel(shell, "Data Masking",
                "Masking in place overwrites the documents of the source collection. Continue?");
    }

    /**
     * Tells the user, and returns true, when the target picked for a masking unit is its source
     * collection (masking in place is its own action).
     */
    public static boolean checkConflicts(Shell shell, CollectionRef source, CollectionRef target) {
        if (source != null && target != null
                && Objects.equals(source.getConnectionId(), target.getConnectionId())
                && Objects.equals(source.getSchema(), target.getSchema())
                && Objects.equals(source.getName(), target.getName())) {
            DialogUtils.showError(shell, "Invalid Data Masking Target",
                    "The target collection is the source collection. Use Mask In-Place to mask the source itself.");
            return true;
        }
        return false;
    }

    /**
     * Adds a row to the panel of a masking method's options: the label, then the control that the
     * factory makes in the row.
     */
    public static void addLabeledControl(Composite panel, String label, Function<Composite, Control> factory) {
        Composite row = new Composite(panel, SWT.NONE);
        row.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        new Label(row, SWT.NONE).setText(label);
        factory.apply(row);
    }

    // ----- masking: the scan of a source collection and the preview documents -----

    /** The number of documents a scan samples when the caller names none. */
    private static final int SAMPLE_SIZE = 50;

    /**
     * Scans a sample of the collection's documents (see {@link #load(int, Composite, OpenConnection,
     * String, String, BiConsumer)}).
     */
    public static void load(Composite parent, OpenConnection connection, String database, String collection,
            BiConsumer<SchemaField, List> consumer) {
        load(SAMPLE_SIZE, parent, connection, database, collection, consumer);
    }

    /**
     * Reads up to {@code docsToScan} documents of the collection (all of them when 0) while the
     * busy cursor shows, and hands their schema, one root field named after the collection, and
     * the documents to the consumer before it returns. A failed read is shown to the user and the
     * consumer is not called.
     */
    public static void load(int docsToScan, Composite parent, OpenConnection connection, String database,
            String collection, BiConsumer<SchemaField, List> consumer) {
        BusyIndicator.showWhile(parent.getDisplay(), () -> {
            List<DocNode> documents = new ArrayList<>();
            try {
                for (Document document : connection.getDatabase(database).getCollection(collection).find()
                        .limit(docsToScan)) {
                    documents.add(CommandBuilder.fromDocument(document));
                }
            } catch (RuntimeException e) {
                Logger.error(e, "Scan of {}.{} failed", database, collection);
                DialogUtils.showError(parent.getShell(), "Data Masking",
                        "The collection " + collection + " could not be read: " + e.getMessage());
                return;
            }
            consumer.accept(SqlExportFactory.buildSchema(collection, documents, true, true, true), documents);
        });
    }

    /**
     * Readies a preview document for display: its {@code _id} goes first, where the server
     * stores it when the document is written.
     */
    public static void prepare(DocNode document) {
        if (!(document instanceof CollectionNode)) {
            return;
        }
        CollectionNode root = (CollectionNode) document;
        DocNode id = root.findChild("_id");
        if (id != null && root.getChild(0) != id) {
            root.removeChild(id);
            root.insertAt(id, 0);
        }
    }
}
