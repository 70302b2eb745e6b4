package app.task;

import java.util.List;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.Edition;
import app.utils.Feature;
import app.utils.TextUtils;
import app.utils.connman.ConnectionManager;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.gui.dialogs.DialogUtils;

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
}
