package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.UUID;

import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingJob;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ItemProvider;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingUnit;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogWriter;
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

        MaskingUnit unit = ((ItemProvider)parent).getConfigs();
        MaskingJob job = unit.getConnectionInfo();
        OpenConnection source = job.getConnection() != null || job.getSourceConnectionId() == null ? job.getConnection()
                : ConnectionManager.getInstance().loadConnection(job.getSourceConnectionId(), true);
        OpenConnection target = job.getTargetConnectionId() == null || job.getTargetConnectionId().equals(job.getSourceConnectionId())
                ? source : ConnectionManager.getInstance().loadConnection(job.getTargetConnectionId(), true);
        int[] written = new int[1];
        BusyIndicator.showWhile(parent.getDisplay(), () -> written[0] = unit.run(source, target));
        // The run's log (its successes and failures) follows the count.
        StringWriter log = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(log)) {
            LogWriter.write(unit.getLogChannels().getSecondaryLog(), writer, false);
        } catch (IOException e) {
            Logger.error(e);
        }
        DialogUtils.showInfo(parent.getShell(), "Data Masking", written[0] + " masked document(s) written."
                + System.lineSeparator() + System.lineSeparator() + log);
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
