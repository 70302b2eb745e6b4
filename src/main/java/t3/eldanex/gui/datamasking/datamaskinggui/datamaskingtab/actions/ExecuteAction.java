package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.util.UUID;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.Feature;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingConfigs;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * Masks the view's unit: its source collection into its target collection. Written documents
 * cannot be taken back, so the run is not kept for undo.
 */
public class ExecuteAction implements Command {

    public static final UUID instanceUuid = UUID.randomUUID();
    private final Composite parent;

    public static ExecuteAction create(Composite parent) {
        return new ExecuteAction(parent);
    }

    private ExecuteAction(Composite parent) {
        this.parent = parent;
    }

    /**
     * @return always false: nothing to undo
     */
    @Override
    public boolean execute() {
        if (!AppInfo.checkFeature(parent.getShell(), Feature.DATA_MASKING)) return false;

        MaskingConfigs unit = ((ItemProvider)parent).getConfigs();
        int[] written = new int[1];
        BusyIndicator.showWhile(parent.getDisplay(), () -> written[0] = unit.run());
        DialogUtils.showInfo(parent.getShell(), "Data Masking", written[0] + " masked document(s) written.");
        return false;
    }

    @Override
    public void undo() {
        // A run is never kept for undo.
    }

    @Override
    public void redo() {
        // A run is never kept for undo.
    }
}
