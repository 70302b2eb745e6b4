package t3.utils.export.ui2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.command.RestoreTool;
import app.eldanex.gui.AppWindow;
import app.schedule.ui.EditableTask;
import app.schedule.ui.TaskTabHost;
import app.utils.CommandLineOption;
import app.utils.connman.Connection2;
import app.utils.connman.OpenConnection;
import app.utils.gui.OptionButton;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.export.importunit.ImportUnit;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.preferences.AppPreferences;
import t3.utils.state.TabState;
import t3.utils.tools.ToolException;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.tabfolder.ConnectionTab;

/**
 * Base of the BSON import tabs (a mongodump folder, a BSON archive), which run mongorestore: the
 * target connection, the mongorestore options (the source options beside the source, the general
 * ones in the option tabs) and the state both tabs share. A subclass builds its source and its
 * import units; each option toggled rebuilds the units.
 */
abstract class BaseImportTab extends ConnectionTab implements OptionTarget {

    /** Set while the tab is built or restored, so that no change counts as unsaved. */
    protected boolean suppressRefresh;
    protected boolean unsavedChanges;
    protected TabItemHolder tabItemHolder;
    protected EditableTask jobForm;
    protected TaskTabHost actionPanel;
    /** The source path chosen: the dump folder or the archive file. */
    protected String sourceFolderPath;
    /** The mongorestore of the target connection; null when none could be found. */
    protected RestoreTool restoreTool;
    protected OptionTabs tabManager;

    private OpenConnection targetConnection;
    private Combo targetCombo;
    private final List<Connection2> targetChoices = new ArrayList<>();

    /** mongorestore options that apply to every unit. */
    private final List<OptionButton> generalOptions = List.of(
            new OptionButton("--drop", "Drop each collection before import",
                    "Drops the collections from the target database before restoring them", false),
            new OptionButton("--noIndexRestore", "Don't restore indexes",
                    "Restores the documents without the indexes of the dump", false),
            new OptionButton("--maintainInsertionOrder", "Maintain insertion order",
                    "Inserts the documents in the order of the dump", false),
            new OptionButton("--stopOnError", "Stop on error",
                    "Stops the restore at the first failed insert", false));
    /** Runs one mongorestore per selected database or collection instead of one for the source. */
    private final OptionButton multiTargetOption = new OptionButton("multiTarget",
            "Restore each database or collection separately",
            "Runs mongorestore once for each selected database or collection", false);
    /** mongorestore options about reading the source. */
    private final OptionButton objcheckOption = new OptionButton("--objcheck", "Validate documents",
            "Checks each document of the dump before inserting it", false);
    /** Only for a single unit restoring the whole source, which holds the oplog. */
    private final OptionButton oplogReplayOption = new OptionButton("--oplogReplay", "Replay oplog",
            "Replays the oplog of the dump for a point-in-time restore", false);

    protected BaseImportTab(Composite parent, OpenConnection connection) {
        super(parent, SWT.NONE, connection);
    }

    // ------------------------------------------------------------ subclass

    protected abstract boolean isCompressed();

    public abstract List<? extends ImportUnit> getUnits();

    protected abstract boolean hasSelectedSources();

    /** Whether the source can be restored with its oplog: all of it selected, an oplog present. */
    protected abstract boolean hasCompressedUnits();

    /** Rebuilds the import units from the source, the target and the options. */
    abstract void refreshUnits();

    public abstract EditableTask getTaskBuilder();

    public abstract TabState saveState();

    // ------------------------------------------------------------ options

    /**
     * The source options, in the source section next to the source chooser.
     */
    protected void buildSourceOptions(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
        composite.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        Label label = new Label(composite, SWT.NONE);
        label.setText("Source options");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        createOption(composite, objcheckOption);
        createOption(composite, oplogReplayOption);
        refreshOptions();
    }

    /**
     * The option tabs below the form; the general mongorestore options are the first.
     */
    protected void createOptionTabs() {
        tabManager = new OptionTabs(this);
        tabManager.addHost(new GeneralOptionsHost());
    }

    private void createOption(Composite parent, OptionButton option) {
        option.createControl(parent, true);
        option.addSelectionListener(new OptionButtonListener(this, option));
        registerControl(option.getButton(), option.getKey());
    }

    /**
     * Enables the options the source allows: oplog replay only for a whole source with an oplog.
     */
    protected void refreshOptions() {
        if (oplogReplayOption.getButton() != null && !oplogReplayOption.getButton().isDisposed()) {
            oplogReplayOption.setEnabled(hasCompressedUnits());
        }
    }

    @Override
    public void applyOption(OptionButton option) {
        refreshOptions();
        if (!suppressRefresh) {
            refreshUnits();
        }
    }

    protected List<CommandLineOption> getGeneralOptions() {
        return toCommandLine(generalOptions);
    }

    protected List<CommandLineOption> getSourceOptions() {
        return toCommandLine(List.of(objcheckOption));
    }

    protected List<CommandLineOption> getSingleUnitOptions() {
        return toCommandLine(List.of(oplogReplayOption));
    }

    private static List<CommandLineOption> toCommandLine(List<OptionButton> options) {
        return options.stream()
                .filter(option -> option.getButton() != null && option.isSelectedAndEnabled())
                .map(option -> new CommandLineOption(option.getKey()))
                .collect(Collectors.toList());
    }

    // ------------------------------------------------------------ target

    /**
     * The target connection row: a choice of the saved connections.
     */
    protected Composite createTargetSection(Composite parent, int style, int indent) {
        Composite composite = new Composite(parent, style);
        composite.setLayout(GridLayoutBuilder.create().columns(2).margins(5 + indent, 5).build());
        Label label = new Label(composite, SWT.NONE);
        label.setText("Target connection");
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        targetCombo = new Combo(composite, SWT.READ_ONLY);
        targetCombo.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        AppWindow.getInstance().getConnectionManager().getConnections().stream().forEach(targetChoices::add);
        for (Connection2 choice : targetChoices) {
            targetCombo.add(choice.getDisplayName());
        }
        targetCombo.addSelectionListener(new TargetComboListener());
        showTarget();
        return composite;
    }

    private void showTarget() {
        if (targetCombo == null || targetCombo.isDisposed()) {
            return;
        }
        UUID id = getTargetConnectionId();
        for (int i = 0; i < targetChoices.size(); i++) {
            if (targetChoices.get(i).getId().equals(id)) {
                targetCombo.select(i);
                return;
            }
        }
        targetCombo.deselectAll();
    }

    /**
     * Opens the saved connection with the id and hands it to the callback.
     */
    protected void selectConnection(UUID connectionId, Consumer<OpenConnection> callback, String role) {
        connect(connectionId, callback, role);
    }

    protected void setTargetConnection(OpenConnection connection) {
        this.targetConnection = connection;
        trackTargetConnection(connection);
        showTarget();
    }

    protected OpenConnection getTargetConnection() {
        return targetConnection;
    }

    /** The id of the target connection the units import into. */
    protected UUID getTargetInfo() {
        return getTargetConnectionId();
    }

    /**
     * The unit whose target the tab reselects when it opens on a job: the first of its units.
     */
    protected ImportUnit tabContextTarget() {
        return getUnits().get(0);
    }

    /**
     * Looks up the mongorestore for the target connection; none without a target or when it can't
     * be found.
     */
    protected void updateRestoreTool() {
        restoreTool = null;
        if (targetConnection == null || targetConnection.getSettings() == null) {
            return;
        }
        try {
            restoreTool = RestoreTool.createFromConnection(targetConnection.getSettings(), AppPreferences.getToolFactory());
        } catch (ToolException e) {
            Logger.warn(e, "No mongorestore for {}", targetConnection.getDisplayName());
        }
    }

    // ------------------------------------------------------------ validation, state

    /**
     * The errors that keep the import from running: no source selected.
     */
    protected List<String> collectValidationErrors() {
        List<String> errors = new ArrayList<>();
        if (!hasSelectedSources()) {
            errors.add("No source selected");
        }
        return errors;
    }

    /**
     * Adds the "*" to the tab title on the first change, unless the tab is being built or
     * restored; the tab state is updated in every case.
     */
    protected void markDirty() {
        if (!unsavedChanges && !suppressRefresh) {
            unsavedChanges = true;
            ContainerTabItem tabItem = tabItemHolder.getTabItem();
            tabItem.setText(tabItem.getText() + "*");
        }
        updateTabState();
    }

    /** Writes the option values. */
    protected void writeBaseState(TabState state) {
        saveBaseState(state);
    }

    /** Writes the target connection's id, which {@link #restoreConnection} reads. */
    protected void writeTargetState(TabState state) {
        if (getTargetConnectionId() != null) {
            state.put("target.connectionId", getTargetConnectionId().toString());
        }
    }

    /**
     * Sets the options to their saved values once the restored units are in place.
     */
    protected void afterStateRestored() {
        restoreTabState();
        for (OptionButton option : allOptions()) {
            if (option.getButton() != null && !option.getButton().isDisposed()) {
                option.setSelected(option.getButton().getSelection());
            }
        }
        refreshOptions();
    }

    /** Ticks the options that the unit of a job the tab opens on (a saved task's) runs with. */
    protected void showOptions(List<CommandLineOption> saved) {
        for (OptionButton option : allOptions()) {
            if (option.getButton() != null && saved.contains(new CommandLineOption(option.getKey()))) {
                option.setSelected(true);
            }
        }
        refreshOptions();
    }

    private List<OptionButton> allOptions() {
        List<OptionButton> options = new ArrayList<>(generalOptions);
        options.add(multiTargetOption);
        options.add(objcheckOption);
        options.add(oplogReplayOption);
        return options;
    }

    /** The saved task is now the tab's: its state is saved again. */
    protected void afterTaskSaved() {
        updateTabState();
    }

    /**
     * Closes the tab; unless forced, unsaved changes are confirmed first.
     */
    protected Boolean handleClose(Boolean force) {
        if (!force && unsavedChanges && !DialogUtils.confirmYesNo(getShell(), "Unsaved changes",
                "The import has unsaved changes. Close it anyway?")) {
            return false;
        }
        tabItemHolder.getTabItem().dispose();
        return true;
    }

    private final class TargetComboListener extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            int index = targetCombo.getSelectionIndex();
            if (index >= 0) {
                selectConnection(targetChoices.get(index).getId(), BaseImportTab.this::setTargetConnection, "target");
            }
        }
    }

    /**
     * A page of the option tabs.
     */
    interface OptionHost {
        String getTitle();

        Control createContent(Composite parent);
    }

    /** The general mongorestore options and the choice of one run per database or collection. */
    private final class GeneralOptionsHost implements OptionHost {
        @Override
        public String getTitle() {
            return "Options";
        }

        @Override
        public Control createContent(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(GridLayoutBuilder.create().margins(5, 5).build());
            for (OptionButton option : generalOptions) {
                createOption(composite, option);
            }
            createOption(composite, multiTargetOption);
            return composite;
        }
    }

    /**
     * The option tabs at the bottom of the import tab, one page per host.
     */
    final class OptionTabs {
        private final CTabFolder folder;

        OptionTabs(Composite parent) {
            folder = new CTabFolder(parent, SWT.BORDER);
            folder.setLayoutData(GridDataBuilder.fill().grab(true, false).build());
        }

        void addHost(OptionHost host) {
            CTabItem item = new CTabItem(folder, SWT.NONE);
            item.setText(host.getTitle());
            item.setControl(host.createContent(folder));
            if (folder.getSelection() == null) {
                folder.setSelection(item);
            }
        }

        /** Whether each selected database or collection is restored in a run of its own. */
        boolean isMultiTarget() {
            return multiTargetOption.getButton() != null && multiTargetOption.isSelectedAndEnabled();
        }
    }
}
