package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;


import org.pmw.tinylog.Logger;

import app.eldanex.gui.OpenTabsManager;
import app.task.AbstractTask;
import app.task.DataMaskingTask;
import app.task.DocumentLoader;
import app.utils.Feature;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.connman.ConnectionManager;
import app.utils.sqlexport.schema.SchemaField;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRef;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.CollectionRole;
import t3.eldanex.gui.datamasking.datamaskinggui.editor.TargetDialog;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogWriter;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;

/**
 * The tab of a data masking task: the units of its job (a source collection masked into a target
 * collection each), which the table's context menu adds, edits, removes, enables and runs; the
 * unit being edited shows below the table.
 */
public class ConnectionHost extends AbstractTabContent
{
    private final DataMaskingTask task;
    private final MaskingJob job;
    private OpenConnection connection;
    private final ValueTableViewer units;
    /**
     * Holds the editor of the unit being edited.
     */
    private final Composite editorArea;

    public static ConnectionHost create(Composite parent, ContainerTabItem tab, OpenConnection connection, DataMaskingTask task)
    {
        return new ConnectionHost(parent, connection, task);
    }

    private ConnectionHost(Composite parent, OpenConnection connection, DataMaskingTask task)
    {
        super(parent, SWT.NONE);
        this.task = task;
        this.job = task.getMaskingJob();
        // A job opened before its connection was opened gets it here.
        this.connection = connection != null || job.getConnectionId() == null ? connection
                : ConnectionManager.getInstance().loadConnection(job.getConnectionId(), true);
        job.setConnection(this.connection);
        setLayout(GridLayoutBuilder.fillDefaults().margins(5, 5).create());

        SplitPane split = new SplitPane(this, SWT.VERTICAL);
        split.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        Composite unitPane = new Composite(split, SWT.NONE);
        unitPane.setLayout(GridLayoutBuilder.fillDefaults().create());
        buildConnectionRow(unitPane);
        units = new ValueTableViewer(unitPane, this);
        units.viewer.setInput(job.getUnits());
        editorArea = new Composite(split, SWT.NONE);
        editorArea.setLayout(GridLayoutBuilder.fillDefaults().create());
        split.setWeights(new int[]{30, 70});
    }

    /**
     * The job's connection: its units read from it (and, unless set otherwise, write to it).
     * Picking one opens it, so units can be added.
     */
    private void buildConnectionRow(Composite parent)
    {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
        new Label(row, SWT.NONE).setText("Connection:");
        Combo combo = new Combo(row, SWT.READ_ONLY);
        List<Connection2> saved = ConnectionManager.getInstance().getConnections().stream().collect(Collectors.toList());
        for (Connection2 config : saved) {
            combo.add(config.getDisplayName());
            if (config.getId().equals(job.getConnectionId())) {
                combo.select(combo.getItemCount() - 1);
            }
        }
        combo.addListener(SWT.Selection, e -> {
            UUID id = saved.get(combo.getSelectionIndex()).getId();
            if (!id.equals(job.getSourceConnectionId()) && !job.getUnits().isEmpty()) {
                DialogUtils.showError(getShell(), "Data Masking", "The connection of a job with units cannot be changed.");
                return;
            }
            job.setSourceConnectionId(id);
            job.setTargetConnectionId(id);
            connection = ConnectionManager.getInstance().loadConnection(id, true);
            job.setConnection(connection);
        });
    }

    /**
     * The job's units, in the order they run.
     */
    public List<MaskingUnit> getUnits()
    {
        return job.getUnits();
    }

    public OpenConnection getConnection()
    {
        return connection;
    }

    @SuppressWarnings("unchecked")
    public List<MaskingUnit> getSelectedUnits()
    {
        return new ArrayList<>(((IStructuredSelection) units.viewer.getSelection()).toList());
    }

    /**
     * Adds a unit for a collection the user picks; it masks into a collection of the same name
     * with "_masked" appended. The first unit's connection becomes the job's connection.
     */
    public void addUnits()
    {
        TargetDialog dialog = new TargetDialog(getShell(), CollectionRole.SOURCE, CollectionRef.of(job.getSourceConnectionId(), "", ""));
        dialog.setCreateEnabled(false);
        if (dialog.open() != Window.OK) {
            return;
        }
        CollectionRef source = dialog.getSelection();
        if (job.getSourceConnectionId() == null) {
            job.setSourceConnectionId(source.getConnectionId());
            job.setTargetConnectionId(source.getConnectionId());
        }
        if (!source.getConnectionId().equals(job.getSourceConnectionId())) {
            DialogUtils.showError(getShell(), "Data Masking", "The units of a data masking job read from the same connection.");
            return;
        }
        if (connection == null) {
            connection = ConnectionManager.getInstance().loadConnection(source.getConnectionId(), true);
            job.setConnection(connection);
        }
        MaskingUnit unit = MaskingUnit.create(job, source.getSchema(), source.getName());
        unit.setMaskedTarget(new MaskingCollection(source.getSchema(), source.getName() + "_masked", job.getTargetConnectionId()));
        unit.setTarget(new MaskingCollection(source.getSchema(), source.getName() + "_masked", job.getTargetConnectionId()));
        job.getUnits().add(unit);
        units.viewer.refresh();
        // The unit's fields come from a scan of its source; they start unmasked unless the unit
        // masks on load.
        BiConsumer<SchemaField, List> scanned = (schema, options) -> {
            MaskingConfig config = new MaskingConfig(schema);
            if (unit.isMaskOnLoad()) config.applyMasking();
            unit.setConfig(config);
            units.viewer.refresh();
        };
        DocumentLoader.load(this, connection, source.getSchema(), source.getName(), scanned);
    }

    /**
     * Shows the editor of the first selected unit below the table, once its source has been
     * scanned.
     */
    public void editSelectedUnits()
    {
        List<MaskingUnit> selected = getSelectedUnits();
        if (selected.isEmpty()) {
            return;
        }
        if (selected.get(0).getConfig() == null) {
            DialogUtils.showInfo(getShell(), "Data Masking", "The source of the unit has not been scanned yet.");
            return;
        }
        for (Control editor : editorArea.getChildren()) {
            editor.dispose();
        }
        MaskingTabPanel panel = new MaskingTabPanel(editorArea, selected.get(0), this);
        panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        // A view of the unit while its editor shows, so the masked field count follows the edits.
        ControlledPanel countView = event -> units.viewer.refresh();
        selected.get(0).addListener(countView);
        panel.addDisposeListener(e -> selected.get(0).removeListener(countView));
        editorArea.layout(true, true);
        units.viewer.refresh();
    }

    public void removeSelectedUnits()
    {
        List<MaskingUnit> selected = getSelectedUnits();
        job.getUnits().removeAll(selected);
        // The editor of a removed unit goes with it.
        for (Control editor : editorArea.getChildren()) {
            if (selected.contains(((MaskingTabPanel) editor).getConfigs())) {
                editor.dispose();
            }
        }
        units.viewer.refresh();
    }

    /**
     * Masks the source collection of each selected, enabled unit into its target collection.
     */
    public void runSelectedUnits()
    {
        List<MaskingUnit> selected = getSelectedUnits();
        OpenConnection target = job.getTargetConnectionId() == null || job.getTargetConnectionId().equals(job.getConnectionId())
                ? connection : ConnectionManager.getInstance().loadConnection(job.getTargetConnectionId(), true);
        int[] written = new int[1];
        BusyIndicator.showWhile(getDisplay(), () -> {
            for (MaskingUnit unit : selected) {
                if (unit.isEnabled()) {
                    written[0] += unit.run(connection, target);
                }
            }
        });
        // The run's log (its successes and failures) follows the count.
        StringWriter log = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(log)) {
            for (MaskingUnit unit : selected) {
                LogWriter.write(unit.getLogChannels().getSecondaryLog(), writer, false);
            }
        } catch (IOException e) {
            Logger.error(e);
        }
        DialogUtils.showInfo(getShell(), "Data Masking", written[0] + " masked document(s) written."
                + System.lineSeparator() + System.lineSeparator() + log);
    }

    /**
     * The task as edited, which the session keeps so the tab comes back with it (see
     * {@link HostState}).
     */
    @Override
    public StatefulFactory saveState()
    {
        HostState state = new HostState();
        state.put("task", task.toXml());
        return state;
    }

    /**
     * The saved state of the tab: its task as edited; restoring it opens the tab on that task.
     */
    static class HostState extends TabState
    {
        @Override
        public Feature getAppFeature()
        {
            return Feature.DATA_MASKING;
        }

        @Override
        public Stateful restore(TabContext context)
        {
            DataMaskingTask task = (DataMaskingTask) AbstractTask.fromXml(get("task"), null);
            ConnectionHost host = ConnectionHost.create(context.get("parent"), context.get("tabItem"), null, task);
            OpenTabsManager.getInstance().register(host, task.getId());
            return host;
        }
    }
}
