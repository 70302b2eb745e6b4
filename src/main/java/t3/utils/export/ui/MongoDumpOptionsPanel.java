/*
 * Builds the settings tab for mongodump-based exports: a choice between folder and archive output,
 * plus checkboxes for mongodump command-line flags, with no preview pane. Each checkbox registers
 * a callback in refreshCallbacks. refreshOtherOptions resolves a DumpTool from the source's
 * connection, shows a warning row when it can't, and reruns every callback. That way each box is
 * enabled only when its source condition holds and the tool supports its flag. The refresh runs
 * once after the boxes are built and again on every options change. A format change goes through
 * selectFormat, which also resets the target path.
 */
package t3.utils.export.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.command.OptionName;
import app.command.DumpTool;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Refreshable;
import app.utils.connman.Connection2;
import t3.utils.preferences.AppPreferences;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportScope;
import t3.utils.export.FileSource;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.items.DatabaseItem;
import t3.utils.export.items.ServerItem;
import t3.utils.export.targets.PathSource;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.ExportContext;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.code.CodeLanguage;
import t3.utils.tools.ToolException;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class MongoDumpOptionsPanel extends ExportUnitTab implements Refreshable {
    /**
     * Shown when DumpTool.create throws ToolException for an existing connection.
     */
    private static final String NO_TOOL_MESSAGE =
            AppInfo.getName() + " could not find a usable mongodump tool. " + "All options will be disabled.";
    /**
     * Shown when the source has no connection at all.
     */
    private static final String NO_CONNECTION_MESSAGE = AppInfo.getName()
            + " could not find the selected connection." + " All options will be disabled.";

    BsonExportUnit exportOptions;
    /**
     * One entry per checkbox, added in build order and all rerun by refreshOtherOptions; entries
     * are never removed.
     */
    private List<Runnable> refreshCallbacks = new ArrayList<>();
    /**
     * Holds the warning icon and label. It is shown, and takes layout space, only when no tool
     * could be resolved.
     */
    private Composite otherOptionsGroup;
    /**
     * A null tool makes every option checkbox incompatible, so all of them end up disabled and
     * unchecked.
     */
    private DumpTool dumpTool;
    private Label warningLabel;

    public MongoDumpOptionsPanel(Composite parent,
                          BsonExportUnit exportUnit,
                          Runnable updateRunnable,
                          Runnable closeRunnable,
                          Function<ExportScope, String> previewBuilder,
                          Supplier<ExportScope> sources,
                          Supplier<Connection2> connectionSupplier,
                          Consumer<Object> valueHandler) {
        super(parent, SWT.NONE,
                updateRunnable,
                closeRunnable,
                previewBuilder,
                sources,
                CodeLanguage.NO_LANGUAGE,
                connectionSupplier,
                valueHandler);
        // exportOptions is assigned before initLayout runs. buildSettingsArea and the option
        // builders dereference it and would fail on null if called earlier.
        this.exportOptions = exportUnit;
        initLayout();
    }

    @Override
    protected void buildSettingsArea(Composite parent) {
        // Order of the sections: general settings, the format choice, then the flag checkboxes,
        // with a relayout between each step.
        createSettingsArea(parent, exportOptions, false);
        relayoutPanel(parent);
        createFormatGroup(parent);
        relayoutPanel(parent);
        createOtherOptions(parent);
    }

    @Override
    public void attachShell(Shell shell) {
    }


    private void createFormatGroup(Composite owner) {
        Label formatLabel = new Label(owner, SWT.NONE);
        formatLabel.setText("Export format");
        formatLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite formatGroup = new Composite(owner, SWT.NONE);
        formatGroup.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        formatGroup.setLayoutData(GridDataBuilder.create().fill(true, false).padding(4, 4).build());

        Composite mongodumpComp = new Composite(formatGroup, SWT.NONE);
        mongodumpComp.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
        mongodumpComp.setLayoutData(GridDataBuilder.create().fill(true, false).padding(4, 4).build());

        // The two radios sit in different parent composites, so SWT does not make them mutually
        // exclusive on its own. That is why each listener is handed both buttons.
        Button mongodumpButton = new Button(mongodumpComp, SWT.RADIO);
        mongodumpButton.setText("BSON - mongodump folder");

        SwtUtils.addDescription(mongodumpComp,
                "Export each collection/view to a <database_name>/<collection_name>.bson file in the target folder." +
                        "\n\n" +
                        "This is a binary format that will perform a full export, including indexes and other collection metadata. "
                        +
                        "It is lossless and supports full restoration of a server, database or collection." +
                        "\n\n" +
                        "The export is performed using MongoDB's 'mongodump' and can be restored by both " +
                        AppInfo.getName() + " and MongoDB's 'mongorestore' command line tool." +
                        "\n\n" +
                        "Note: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)." );

        Composite archiveComp = new Composite(formatGroup, SWT.NONE);
        archiveComp.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());
        archiveComp.setLayoutData(GridDataBuilder.create().fill(true, false).padding(4, 4).build());
        Button archiveButton = new Button(archiveComp, SWT.RADIO);
        archiveButton.setText("BSON - mongodump archive");
        SwtUtils.addDescription(archiveComp,
                "Export to a single file containing all databases, collections and views." +
                        "\n\n" +
                        "This is a binary format that will perform a full export, including indexes and other collection/view metadata. "
                        +
                        "It is lossless and supports full restoration of a server, database, collection or view." +
                        "\n\n" +
                        "The export is performed using MongoDB's 'mongodump --archive' and can be restored by both " +
                        AppInfo.getName() + " and MongoDB's 'mongorestore' command line tool." +
                        "\n\n" +
                        "Note #1: This format *only* supports exporting either a whole server, a single database or a single collection/view."
                        +
                        "\n\n" +
                        "Note #2: In case of a view (MongoDB 3.4+), only the view's definition is exported (unless data is explicitly included in the export)." );
        mongodumpButton.addSelectionListener(new MongodumpFolderListener(this, archiveButton, mongodumpButton));
        archiveButton.addSelectionListener(new ArchiveFormatListener(this, mongodumpButton, archiveButton));

        // Any format other than BSON_ARCHIVE, including null, starts with the folder option
        // selected.
        if (exportOptions.getOutputFormat() == ExportFormat.BSON_ARCHIVE) {
            archiveButton.setSelection(true);
        } else {
            mongodumpButton.setSelection(true);
        }
    }

    /**
     * The format is set first, so defaultTargetPath computes a path for the new format. A null
     * path keeps the existing target, and the options panel is then refreshed with the updated
     * unit.
     */
    final void selectFormat(ExportFormat format) {
        exportOptions.setOutputFormat(format);
        String path = exportOptions.defaultTargetPath((ExportScope) settingsSupplier.get());
        if (path != null) {
            exportOptions.setTarget(new PathSource(FileSource.fromPath(java.nio.file.Paths.get(path))));
        }

        optionsPanel.setExportUnit(exportOptions);
        optionsPanel.refreshOptionsPanel();
    }

    private void createOtherOptions(Composite parent) {
        Label formatLabel = new Label(parent, SWT.NONE);
        formatLabel.setText("Other options");
        formatLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        // The unit's source must be a ConnectionExportSource, or this cast throws.
        Connection2 connection = ((ConnectionExportSource) exportOptions.getSource()).getConnection();
        dumpTool = null;
        otherOptionsGroup = new Composite(parent, SWT.NONE);
        otherOptionsGroup.setLayout(GridLayoutBuilder.create().columns(2).margins(0, 0).build());
        otherOptionsGroup.setLayoutData(GridDataBuilder.create().fill(true, false).padding(4, 4).build());
        Label warningImage = new Label(otherOptionsGroup, SWT.NONE);
        warningImage.setImage(ImageRegistry.getImage(IconName.Warning));
        warningLabel = new Label(otherOptionsGroup, SWT.NONE);
        if (connection != null) {
            // When the tool is found, the warning row is only excluded from layout here. The
            // refreshOtherOptions call at the end also hides it and runs the checkbox callbacks.
            try {
                dumpTool = DumpTool.create(connection, AppPreferences.getToolFactory());
                ((GridData) otherOptionsGroup.getLayoutData()).exclude = true;
            } catch (ToolException e) {
                warningLabel.setText(NO_TOOL_MESSAGE);
                Logger.error(e);
            }
        } else {
            warningLabel.setText(NO_CONNECTION_MESSAGE);
        }

        // Always eligible; whether it is enabled depends only on the tool supporting the flag.
        addCheckOption(parent,
                OptionName.GZIP,
                "Enable Compression (--gzip)",
                "New in version 3.2." +
                        "\n\n" +
                        "Compresses the output. If mongodump outputs to the dump directory, the new feature compresses the individual files. The files have the suffix .gz."
                        +
                        "\n\n" +
                        "If mongodump outputs to an archive file or the standard out stream, the new feature compresses the archive file.");
        addCheckOption(parent,
                OptionName.REPAIR,
                "Try to recover documents from damaged data files (--repair)",
                "Runs a repair option in addition to dumping the database. The repair option changes the behavior of " +
                        "mongodump to only write valid data and exclude data that may be in an invalid state as a result of an improper shutdown or mongod crash."
                        +
                        "\n\n" +
                        "The --repair option uses aggressive data-recovery algorithms that may produce a large amount of duplication."
                        +
                        "\n\n" +
                        "--repair is only available for use with mongod instances using the mmapv1 storage engine. You cannot run --repair with mongos or with mongod instances that use the wiredTiger storage engine. To repair data in a mongod instance using wiredTiger use mongod --repair.");
        // Offered only when the source is a DatabaseItem; the oplog option below is
        // offered only for a ServerItem.
        addConditionalOption(parent,
                OptionName.DUMP_DB_USERS_AND_ROLES,
                "Dump user and role definitions for fully selected databases (--dumpDbUsersAndRoles)",
                "Includes user and role definitions in the database\u2019s dump directory when performing mongodump on a specific database."
                        +
                        " This option applies only when dumping entire databases." +
                        "\n\n" +
                        "When creating an archive, --dumpUsersAndRoles can only be used when exporting a single database."
                        +
                        "\n\n" +
                        "--dumpUsersAndRoles is incompatible with --oplog",
                () -> (exportOptions.getSource() instanceof DatabaseItem));
        addConditionalOption(parent,
                OptionName.OPLOG,
                "Use oplog for taking a point-in-time snapshot (--oplog)",
                "Creates a file named oplog.bson as part of the mongodump output."
                        +
                        " The oplog.bson file, located in the top level of the output directory, contains oplog entries that occur during the"
                        +
                        " mongodump operation. This file provides an effective point-in-time snapshot of the state of a mongod instance."
                        +
                        " To restore to a specific point-in-time backup, use the output created with this option in conjunction with mongorestore --oplogReplay."
                        +
                        "\n\n" +
                        "Without --oplog, if there are write operations during the dump operation, the dump will not reflect a single moment in time."
                        +
                        " Changes made to the database during the update process can affect the output of the backup."
                        +
                        "\n\n" +
                        "--oplog has no effect when running mongodump against a mongos instance to dump the entire contents of a sharded cluster."
                        +
                        " However, you can use --oplog to dump individual shards."
                        +
                        "\n\n" +
                        "--oplog only works against nodes that maintain an oplog. This includes all members of a replica set, as well as master nodes in master/slave replication deployments."
                        +
                        "\n\n" +
                        "--oplog does not dump the oplog collection." +
                        "\n\n" +
                        "--oplog is incompatible with --dumpUsersAndRoles",
                () -> (exportOptions.getSource() instanceof ServerItem));
        addCheckOption(parent,
                OptionName.FORCE_TABLE_SCAN,
                "Force a table scan (--forceTableScan)",
                "Forces mongodump to scan the data store directly: typically, mongodump saves entries as they appear" +
                        " in the index of the _id field. If you specify a query, mongodump will use the most appropriate index to support that query."
                        +
                        "\n\n" +
                        "Use --forceTableScan to skip the index and scan the data directly. Typically there are two cases " +
                        "where this behavior is preferable to the default:" +
                        "\n\n" +
                        "If you have key sizes over 800 bytes that would not be present in the _id index." +
                        "\n" +
                        "Your database uses a custom _id field." +
                        "\n" +
                        "When you run with --forceTableScan, mongodump does not use $snapshot. " +
                        "As a result, the dump produced by mongodump can reflect the state of the database at many different points in time.");
        // Without this call the new checkboxes would keep SWT's default enabled, unchecked state
        // until the next options change.
        refreshOtherOptions();
    }

    @Override
    protected String buildPreviewText(List previewItems) {
        // No preview text is produced for this tab.
        return null;
    }

    @Override
    public ExportContext getExportOptions() {
        return exportOptions;
    }

    /**
     * This hook and the other preview and output hooks below do nothing, so this tab has no
     * preview or output area.
     */
    @Override
    protected void createPreviewHeader(Composite parent) {
    }

    @Override
    protected void createOutputPanel(Composite parent) {
    }

    @Override
    public void showPreview() {
    }

    @Override
    public void hidePreview() {
    }

    @Override
    protected void schedulePreviewUpdate() {
    }

    @Override
    protected void updatePreview(boolean force) {
    }

    private void addCheckOption(Composite owner, OptionName optionName, String text, String description) {
        // A supplier that always returns true, so only tool support decides whether the box is
        // enabled.
        addConditionalOption(owner, optionName, text, description, () -> true);
    }

    /**
     * Despite its name, visibleSupplier only gates whether the checkbox is enabled; the box is
     * always shown.
     */
    private void addConditionalOption(Composite owner, OptionName optionName, String text, String description,
            Supplier<Boolean> visibleSupplier) {
        Composite host = new Composite(owner, SWT.NONE);
        host.setLayout(GridLayoutBuilder.createSimple().columns(2).build());
        host.setLayoutData(GridDataBuilder.createSimple().fill(true, false).build());
        Button chb = new Button(host, SWT.CHECK);
        chb.setText(text);
        chb.addSelectionListener(new DumpOptionCheckListener(this, optionName));
        SwtUtils.addDescription(host, description);
        // Re-evaluated whenever the connection or the selected tool changes
        refreshCallbacks.add(() -> {
            // Example: with no tool, or a tool that rejects the flag, compatible is false, so the
            // box is disabled and unchecked even if the options map has the key. With support and
            // a true supplier, the box is checked only when the map contains the option.
            boolean compatible = (dumpTool != null) && dumpTool.supportsOption(optionName.getFlag());
            chb.setEnabled(visibleSupplier.get() && compatible);
            chb.setSelection(chb.getEnabled()
                    && exportOptions.getOptions().containsKey(optionName)
                    && compatible);
            // SWT's setSelection does not fire selection events, so the event is sent by hand. The
            // check listener then sees every programmatic change as well as user clicks.
            chb.notifyListeners(SWT.Selection, new Event());
        });
    }

    private void refreshOtherOptions() {
        // Runs on every options change, so the tool is looked up again for whatever connection the
        // source now has.
        Connection2 connection = ((ConnectionExportSource) exportOptions.getSource()).getConnection();
        if (connection != null) {
            try {
                dumpTool = DumpTool.create(connection, AppPreferences.getToolFactory());
                ((GridData) otherOptionsGroup.getLayoutData()).exclude = true;
                otherOptionsGroup.setVisible(false);
                otherOptionsGroup.getParent().layout();
            } catch (ToolException e) {
                ((GridData) otherOptionsGroup.getLayoutData()).exclude = false;
                otherOptionsGroup.setVisible(true);
                warningLabel.setText(NO_TOOL_MESSAGE);
                otherOptionsGroup.getParent().layout();
                Logger.error(e);
            }
        } else {
            ((GridData) otherOptionsGroup.getLayoutData()).exclude = false;
            otherOptionsGroup.setVisible(true);
            warningLabel.setText(NO_CONNECTION_MESSAGE);
            otherOptionsGroup.getParent().layout();
        }
        // Runs after dumpTool is updated, so each callback sees the current tool.
        refreshCallbacks.forEach(Runnable::run);
    }

    @Override
    protected void onOptionsChanged(SourceChange listener) {
        super.onOptionsChanged(listener);
        // Runs after the superclass has handled the change, so the tool lookup uses the updated
        // source.
        refreshOtherOptions();
    }

    @Override
    public void onEvent(Object objectDescriptor) {
        // schedulePreviewUpdate does nothing in this class, so events have no effect here.
        schedulePreviewUpdate();
    }

    public void openQueryEditor() {
        // Without a unit or source, no editor is opened.
        if (getExportOptions() == null || getExportOptions().getSource() == null) {
            return;
        }

        // The main window opens the source's collection using its id, database and collection.
        AppWindow.getInstance().openCollection(getExportOptions().getSource().getId(),
                getExportOptions().getSource().getDatabase(),
                getExportOptions().getSource().getCollection());
    }
}
