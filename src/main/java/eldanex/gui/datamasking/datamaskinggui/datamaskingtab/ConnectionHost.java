package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Composite;


import app.task.DataMaskingTask;
import app.utils.connman.Connection3;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRole;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.FieldMaskingEditorDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.TargetDialog;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ButtonCallbacks;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The tab of a data masking task: the units of its job (a source collection masked into a target
 * collection each), which the table's context menu adds, edits, removes, enables and runs.
 */
public class ConnectionHost extends AbstractTabContent
{
    private final ConnectionInfo job;
    private final Connection3 connection;
    private final ValueTableViewer units;

    public static ConnectionHost create(Composite parent, ButtonCallbacks tab, Connection3 connection, DataMaskingTask task)
    {
        return new ConnectionHost(parent, connection, task);
    }

    private ConnectionHost(Composite parent, Connection3 connection, DataMaskingTask task)
    {
        super(parent, SWT.NONE);
        this.job = task.getMaskingJob();
        this.connection = connection;
        setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).create());

        units = new ValueTableViewer(this, this);
        units.viewer.setInput(job.getUnits());
    }

    /**
     * The job's units, in the order they run.
     */
    public List<MaskingConfigs> getUnits()
    {
        return job.getUnits();
    }

    public Connection3 getConnection()
    {
        return connection;
    }

    @SuppressWarnings("unchecked")
    public List<MaskingConfigs> getSelectedUnits()
    {
        return new ArrayList<>(((IStructuredSelection) units.viewer.getSelection()).toList());
    }

    /**
     * Adds a unit for a collection the user picks on the job's connection; it masks into a
     * collection of the same name with "_masked" appended.
     */
    public void addUnits()
    {
        if (job.getSourceConnectionId() == null && connection != null) {
            job.setSourceConnectionId(connection.getId());
            job.setTargetConnectionId(connection.getId());
        }
        TargetDialog dialog = new TargetDialog(getShell(), CollectionRole.SOURCE, CollectionRef.of(job.getSourceConnectionId(), "", ""));
        dialog.setCreateEnabled(false);
        if (dialog.open() != Window.OK) {
            return;
        }
        CollectionRef source = dialog.getSelection();
        MaskingConfigs unit = MaskingConfigs.create(job, source.getSchema(), source.getName());
        unit.setMaskedTarget(new TargetSelection(source.getSchema(), source.getName() + "_masked", job.getTargetConnectionId()));
        unit.setTarget(new TargetSelection(source.getSchema(), source.getName() + "_masked", job.getTargetConnectionId()));
        job.getUnits().add(unit);
        units.viewer.refresh();
    }

    /**
     * Opens the field masking editor of the first selected unit.
     */
    public void editSelectedUnits()
    {
        List<MaskingConfigs> selected = getSelectedUnits();
        if (selected.isEmpty()) {
            return;
        }
        new FieldMaskingEditorDialog(getShell(), selected.get(0)).open();
        units.viewer.refresh();
    }

    public void removeSelectedUnits()
    {
        job.getUnits().removeAll(getSelectedUnits());
        units.viewer.refresh();
    }

    /**
     * Masks the source collection of each selected, enabled unit into its target collection.
     */
    public void runSelectedUnits()
    {
        List<MaskingConfigs> selected = getSelectedUnits();
        int[] written = new int[1];
        BusyIndicator.showWhile(getDisplay(), () -> {
            for (MaskingConfigs unit : selected) {
                if (unit.isEnabled()) {
                    written[0] += unit.run();
                }
            }
        });
        DialogUtils.showInfo(getShell(), "Data Masking", written[0] + " masked document(s) written.");
    }
}
