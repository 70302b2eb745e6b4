package app.task;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Feature;
import app.utils.TextUtils;
import app.utils.connman.ConnectionManager;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.gui.dialogs.DialogUtils;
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
}
