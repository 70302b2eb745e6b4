/*
 * Builds and manages an editor tab for a script task made of numbered units. The form holds an
 * overview tab with a tree of units, plus one panel tab per opened unit, all in a
 * ControlTabFolder. The units list is the shared model: the tree displays it, and it is copied
 * into the ScriptJob before a save or run. An EditableTask built in initForm wires the toolbar's
 * save and run to the validators and confirm dialogs here. Edits go through markDirty, which sets
 * the dirty flag and title asterisk unless suppressChanges is set during programmatic setup.
 * saveState writes units and flags into a CopyMode, and the restoring constructor reads them back.
 */
package t3.eldanex.gui.intellishell.script;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import t3.eldanex.gui.shell.ScriptEditor;
import t3.eldanex.gui.scripts.ScriptJob;
import t3.eldanex.gui.scripts.ScriptJobUnit;
import t3.eldanex.gui.scripts.ScriptTarget;
import t3.eldanex.gui.scripts.ScriptUnitItem;
import t3.eldanex.gui.intellishell.tab.labels.IndexLabelProvider;
import t3.eldanex.gui.intellishell.tab.labels.StyledItemLabelProvider;
import t3.eldanex.gui.intellishell.tab.labels.TextLabelProvider;
import app.task.AbstractTask;
import app.task.DisplayNames;
import app.task.IntelliShellScriptTask;
import t3.tasks.editor.EditableTaskBuilder;
import app.schedule.ui.EditableTask;
import app.schedule.ui.JobKind;
import app.schedule.ui.LicenseDialogs;
import app.schedule.ui.SelectionBinding;
import t3.tasks.ui.TaskToolbarBuilder;
import t3.tasks.ui.JobFormOwner;
import app.schedule.ui.TaskTabHost;
import app.schedule.ui.TaskType;
import app.schedule.ui.UnsavedChangesPrompt;
import app.utils.AppInfo;
import app.utils.CloseEvent;
import app.utils.EditorTab;
import app.utils.Feature;
import app.utils.SearchableTab;
import app.utils.TextUtils;
import app.utils.connman.ConnectionManager;
import t3.utils.export.ExportScope;
import t3.utils.export.items.ExportItem;
import app.utils.gui.ClosableTab;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;

public class IntelliShellScriptTab extends AbstractTabContent implements JobFormOwner, EditorTab, SearchableTab, ClosableTab {

    /**
     * Created in initForm; getEditItem and getRemoveItem look its items up by label, so those
     * labels must match the SelectionBinding names given there.
     */
    private TaskTabHost toolbar;
    /**
     * The overview is the first tab added in initForm, so it sits at index 0, which
     * isOverviewSelected relies on; unit panels are added after it.
     */
    private ControlTabFolder tabFolder;
    /**
     * While true, markDirty leaves the dirty flag and title alone; it is set around construction,
     * restore and programmatic unit changes so that these do not count as user edits.
     */
    private boolean suppressChanges;
    /**
     * Job whose unit list is replaced from units before each save or run; saveState writes its map
     * and id.
     */
    private ScriptJob intelliShellScriptJob;
    private EditableTask editableTask;
    private final TabItemHolder tabItemHolder;
    /**
     * Unsaved-edit flag read by the EditableTask dirty check, onClose and saveState, and cleared
     * after a save.
     */
    private boolean dirty;
    private static final String TAB_ID = "IntelliShellScriptTab";


    /**
     * Model list in display order with 1-based indexes that removeUnits renumbers; it is also the
     * tree viewer's input, so changes show only after refreshUnits.
     */
    private final List<ScriptUnitItem> units = new ArrayList<>();
    /**
     * Created in createUnitTable; updateButtons reads its selection, so it must exist before
     * updateButtons runs.
     */
    TreeViewer unitViewer;

    // Restores the tab from a saved tab state.
    IntelliShellScriptTab(CopyMode hostTabFolder, TabContext tabState) {
        // A state whose format is 1 holds the job object itself; any other format holds a map the
        // ScriptJob is rebuilt from. The saved task id and name are used to look up the task that
        // names the form.
        this((Composite) tabState.get("parent"), (ContainerTabItem) tabState.get("tabItem"), hostTabFolder.getFormat() == 1 ? (ScriptJob) hostTabFolder.get("intelliShellScriptJob") : new ScriptJob((Map) hostTabFolder.get("intelliShellScriptJob")), (IntelliShellScriptTask) DisplayNames.getInstance().findTask((UUID) hostTabFolder.get("taskId"), (String) hostTabFolder.get("taskName")));
        suppressChanges = true;
        UUID jobId;
        // A state without a job id gets a fresh random one; the job built by the delegated
        // constructor is then replaced by a ScriptJob built from that id, whose units restoreUnits
        // sets below.
        if (null != hostTabFolder.get("intelliShellScriptJobId")) {
            jobId = (UUID) hostTabFolder.get("intelliShellScriptJobId");
        } else {
            jobId = UUID.randomUUID();
        }
        intelliShellScriptJob = new ScriptJob(jobId);

        // The tab is registered with OpenTabsManager under the task's id only when the lookup
        // finds a task.
        AbstractTask tasks = DisplayNames.getInstance().findTask((UUID) hostTabFolder.get("taskId"), (String) hostTabFolder.get("taskName"));
        if (null != tasks) {
            OpenTabsManager.getInstance().register(this, tasks.getId());
        }
        // No unit tab exists yet, so the overview is selected and Edit and Remove follow the empty
        // tree selection.
        updateButtons();
        restoreUnits(hostTabFolder);
        // The saved flag is applied last; unboxing throws if unsavedChanges is absent, and
        // saveState always writes it.
        dirty = (Boolean) hostTabFolder.get("unsavedChanges");
        suppressChanges = false;
    }

    /**
     * Shared by two create factories and by the restore constructor.
     */
    private IntelliShellScriptTab(Composite hostTabFolder, ContainerTabItem item, ScriptJob intelliShellScriptJob, @Nullable IntelliShellScriptTask job) {
        super(hostTabFolder, SWT.NONE);
        this.suppressChanges = true;
        this.intelliShellScriptJob = intelliShellScriptJob;
        this.tabItemHolder = new TabItemHolder(item);
        // The listener receives the old and new tab and points the EditableTask at the shell of
        // the new tab's parent; editableTask is assigned by initForm before the item can move.
        item.addListener((oldtab, newtab) -> {
            this.editableTask.setShell(newtab.getParent().getShell());
        });
        // initForm runs while suppressChanges is set, so widget setup cannot mark the tab dirty,
        // and dirty is then forced to false.
        this.initForm(job);
        this.suppressChanges = false;
        this.dirty = false;
    }

    /**
     * Blank form: a new job with a random id and no task.
     */
    private IntelliShellScriptTab(Composite hostTabFolder, ContainerTabItem item) {
        super(hostTabFolder, SWT.NONE);
        this.suppressChanges = true;
        this.tabItemHolder = new TabItemHolder(item);
        item.addListener((oldtab, newtab) -> {
            this.editableTask.setShell(newtab.getParent().getShell());
        });
        this.intelliShellScriptJob = new ScriptJob(UUID.randomUUID());
        this.initForm((IntelliShellScriptTask) null);
        this.suppressChanges = false;
        this.dirty = false;
    }

    /**
     * Constructors are private (the restore one is the descriptor's), so creation goes through
     * these factories. Each calls initState once construction has finished.
     */
    public static IntelliShellScriptTab create(Composite hostTabFolder, ContainerTabItem tabItem, ScriptJob intellishellScriptJob) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(hostTabFolder, tabItem, intellishellScriptJob, (IntelliShellScriptTask) null);
        tab.initState();
        return tab;
    }

    public static IntelliShellScriptTab create(Composite hostTabFolder, ContainerTabItem tabItem, ScriptJob intellishellScriptJob, IntelliShellScriptTask job) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(hostTabFolder, tabItem, intellishellScriptJob, job);
        tab.initState();
        return tab;
    }

    public static IntelliShellScriptTab create(Composite hostTabFolder, ContainerTabItem tabItem) {
        IntelliShellScriptTab tab = new IntelliShellScriptTab(hostTabFolder, tabItem);
        tab.initState();
        return tab;
    }

    /**
     * Gathers each item's ScriptJobUnit in units order; createTask puts the result into the job.
     */
    private List collectSources() {
        List srcs = new ArrayList();
        Iterator iterator = this.units.iterator();

        while (iterator.hasNext()) {
            ScriptUnitItem unit = (ScriptUnitItem) iterator.next();
            srcs.add(unit.getUnit());
        }

        return srcs;
    }

    /**
     * Task factory handed to the EditableTask. On Save As the live job's ids are regenerated
     * before the copy, so the form keeps editing the job with the new ids; the task is built from
     * job.copy() rather than from the job itself.
     */
    private IntelliShellScriptTask createTask(String taskName, boolean saveAs) {
        this.intelliShellScriptJob.setUnits(this.collectSources());
        if (saveAs) {
            this.intelliShellScriptJob.regenerateIds();
        }

        return IntelliShellScriptTask.create(taskName, this.intelliShellScriptJob.copy());
    }


    /**
     * The EditableTask is built first because the toolbar below is bound to it, then the toolbar,
     * then the tab folder with its overview. Task id, name and folder stay null when there is no
     * task.
     */
    private void initForm(@Nullable IntelliShellScriptTask task) {
        this.setLayout(GridLayoutBuilder.newBuilder().build());
        UUID taskID = task != null ? task.getId() : null;
        String taskName = task != null ? task.getName() : null;
        UUID folderUUID = task != null ? task.getFolderId() : null;
        this.editableTask = (new EditableTaskBuilder()).taskId(taskID).taskName(taskName).folderId(folderUUID).taskType(TaskType.INTELLISHELL_SCRIPT).shell(this.getShell()).validator(this::collectSaveProblems).setRunValidator(this::validateTask).taskFactory(this::createTask).onSaved((savedTask) -> {
            // After a save, the title takes the saved name, which drops any asterisk. The dirty
            // flag is cleared, and the tab is registered under the saved task's id.
            ContainerTabItem tabItem = this.tabItemHolder.getTabItem();
            if (null != tabItem && !tabItem.isDisposed()) {
                tabItem.setText(savedTask.getName());
            }

            this.dirty = false;
            this.onStateChanged();
            OpenTabsManager.getInstance().register(this, savedTask.getId());
        }).onRun(() -> {
            // Running stops if the feature check fails. Otherwise the job gets the current units,
            // AppWindow runs it and is notified, and the tree is refreshed.
            if (!AppInfo.checkFeature(this.tabFolder.getShell(), Feature.INTELLISHELL_SCRIPT_TASK)) {
                return;
            }
            // Copies units and maps each item to its ScriptJobUnit, giving the same list
            // collectSources builds.
            List units = (List) this.units.stream().collect(Collectors.toList());
            units = (List) units.stream().map(unit -> ((ScriptUnitItem) unit).getUnit()).collect(Collectors.toList());
            this.intelliShellScriptJob.setUnits(units);
            AppWindow window = AppWindow.getInstance();
            window.runScriptJob(this.intelliShellScriptJob, true);
            window.notifyChange();
            this.unitViewer.refresh();
        }).setSaveConfirm(this::confirmSave).setCanRun(this::confirmExecution).closeHandler(this::canClose).tabItem(this.tabItemHolder).dirtyCheck(() -> {
            return this.dirty;
        }).build();

        // Extra toolbar items; the no-argument binding comes first, followed by the three unit
        // actions whose labels getEditItem and getRemoveItem search for.
        List bindings = new ArrayList();

        bindings.add(new SelectionBinding());

        bindings.add(new SelectionBinding("Add unit", ImageRegistry.get(IconName.Add), (event) -> {
            Shell shell = this.getShell();
            // Window.OK is 0; any other result, or a dialog with no selection, leaves the units
            // unchanged.
            SourceSelectionDialog exportUnitDialog = new SourceSelectionDialog(shell, null);
            int result = exportUnitDialog.open();
            if (0 != result) {
                return;
            }
            ExportItem exportItem = exportUnitDialog.getSelection();
            if (null == exportItem) {
                return;
            }
            this.addUnit(exportItem);
        }));

        bindings.add(new SelectionBinding("Edit unit", ImageRegistry.get(IconName.Edit), (event) -> {
            this.editSelectedUnits();
        }));

        bindings.add(new SelectionBinding("Remove unit", ImageRegistry.get(IconName.Delete), (evt) -> {
            // On the overview, Remove acts on the tree selection; on a unit tab, it removes that
            // tab's unit. Both paths ask for confirmation first.
            if (this.isOverviewSelected()) {
                this.removeSelectedUnits();
            } else {
                this.removeSelectedTab();
            }
        }));
        Composite toolbarContainer = new Composite(this, SWT.NONE);
        toolbarContainer.setLayoutData(GridDataBuilder.newBuilder().grab(true, false).build());
        toolbarContainer.setLayout(GridLayoutBuilder.newBuilder().spacing(8, 5).build());
        this.toolbar = (new TaskToolbarBuilder()).setExtraItems(bindings).standard().create(toolbarContainer, SWT.NONE, this.editableTask);
        this.toolbar.setLayoutData(GridDataBuilder.newBuilder().grab(true, false).build());
        // Whenever the toolbar relays out, the whole form is laid out again and the buttons
        // recomputed; the dispose check skips this once the tab is gone.
        this.toolbar.setOnLayout(() -> {
            if (!this.isDisposed()) {
                this.layout(true, true);
                this.updateButtons();
            }
        });
        SwtUtils.applyStyling(this);
        // Nothing is selected at startup, so Edit and Remove start disabled.
        this.getEditItem().setEnabled(false);
        this.getRemoveItem().setEnabled(false);

        Composite tabComposite = new Composite(this, SWT.NONE);
        tabComposite.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).build());
        tabComposite.setLayout(GridLayoutBuilder.newBuilder().spacing(8, 8).build());
        this.tabFolder = SwtUtils.createTabFolder(tabComposite);

        this.tabFolder.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).build());
        this.tabFolder.addSelectionListener(new TabSwitchListener(this));
        Composite overview = this.createOverviewTab(this.tabFolder);
        this.tabFolder.addTab("IntelliShell Script - Overview", overview, false);

    }

    @Override
    public boolean canClose(boolean shutdown) {
        if (!shutdown && !this.canDiscardChanges()) {
            return false;
        } else {
            this.tabItemHolder.getTabItem().dispose();
            return true;
        }
    }

    /**
     * Checks every unit for a source, a non-empty script and, when a target is set, a valid
     * target. Each failure adds one message naming the unit's index, so one unit adds up to three.
     * Example: unit #2 with an empty script gives "The source script of unit #2 is invalid."
     */
    private List collectValidationErrors() {
        List errors = new ArrayList();

        Iterator iterator = this.units.iterator();

        while (iterator.hasNext()) {
            ScriptUnitItem item = (ScriptUnitItem) iterator.next();
            if (!item.getUnit().hasSource()) {
                errors.add("The IntelliShell Script Source of unit #" + item.getIndex() + " is invalid.");
            }

            if (StringUtils.isEmpty(item.getUnit().getScript())) {
                errors.add("The source script of unit #" + item.getIndex() + " is invalid.");
            }

            ScriptTarget scriptTarget = item.getUnit().getTarget();
            if (null != scriptTarget && !scriptTarget.isValid()) {
                errors.add("The IntelliShell Script Target File of unit #" + item.getIndex() + " is invalid.");
            }
        }

        return errors;
    }

    /**
     * Save confirmation: with no errors, it returns true at once. Otherwise the errors are joined
     * one per line into an OK/Cancel dialog, and only button 0, OK, lets the save go on.
     */
    private Boolean confirmSave() {
        List validationErrors = this.collectValidationErrors();
        if (!validationErrors.isEmpty()) {
            Shell shell = this.getShell();
            String shellTitle = "Save IntelliShell script task";
            String message = "The following IntelliShell script units have invalid configurations that cannot be saved.\n\n" + (String) validationErrors.stream().collect(Collectors.joining("\n")) + "\nThese IntelliShell script units will be saved, but it will not be possible to run them until you change the configurations.\n\nDo you want to continue?";
            List strings = new ArrayList();
            strings.add(IDialogConstants.OK_LABEL);
            strings.add(IDialogConstants.CANCEL_LABEL);

            String shellTitle1 = "IntelliShellScriptTab::executeDialog";
            int buttonId = DialogUtils.showRememberable(shell, shellTitle, message, 4, shellTitle1, (String[]) strings.toArray(new String[0]), 0, 1);
            if (buttonId != 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Run validator. No units gives one message. A unit whose connection id is unknown to
     * ConnectionManager stops with a single message before the per-unit checks. Otherwise the
     * result is collectValidationErrors.
     */
    private List validateTask() {
        List valuse = new ArrayList();
        if (this.units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one IntelliShell script unit.");
        } else {
            if (this.units.stream().anyMatch((val) -> {
                if (ConnectionManager.getInstance().getConnection((val.getUnit()).getSource().getConnectionId()) == null) {
                    return true;
                }
                return false;

            })) {
                return Collections.singletonList("One or more connections used by this IntelliShell Script operation is no longer saved in the Connection Manager.");
            }
            valuse.addAll(collectValidationErrors());
        }
        return valuse;
    }

    /**
     * map keeps one element per unit, so the count equals units.size(); it goes to the license
     * confirmation for job execution.
     */
    private Boolean confirmExecution() {
        int unitCount = (int) this.units.stream().map(ScriptUnitItem::getUnit).count();

        return LicenseDialogs.confirmExecution(this.getShell(), unitCount, JobKind.JOB_EXECUTION);
    }

    /**
     * Save validator: the same empty and missing-connection checks as validateTask, but without
     * the per-unit checks, which confirmSave reports instead while letting the user save anyway.
     */
    private List collectSaveProblems() {
        ArrayList errors = new ArrayList();
        if (this.units.isEmpty()) {
            return Collections.singletonList("You need to configure at least one IntelliShell script unit.");
        } else {
            if (this.units.stream().anyMatch((val) -> {
                if (ConnectionManager.getInstance().getConnection((val.getUnit()).getSource().getConnectionId()) == null) {
                    return true;
                }
                return false;

            })) {
                return Collections.singletonList("One or more connections used by this IntelliShell Script operation is no longer saved in the Connection Manager.");
            }

        }

        return errors;
    }



    /**
     * Builds the overview page: a bold title, one instruction line and the unit tree beneath.
     */
    private Composite createOverviewTab(CTabFolder hostTabFolder) {
        Composite field = new Composite(hostTabFolder, SWT.NONE);
        field.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).build());
        field.setLayout(GridLayoutBuilder.newMarginBuilder().margins(8, 8, 5, 8).build());
        Label titleLabel = new Label(field, 1);
        titleLabel.setText("IntelliShell Script units");
        titleLabel.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
        Label intruction = new Label(field, 1);
        intruction.setText("Add, edit units by using the toolbar.");
        this.createUnitTable(field);
        return field;
    }

    /**
     * True when the selected tab is at index 0, where initForm put the overview.
     */
    private boolean isOverviewSelected() {
        return this.tabFolder.indexOf(this.tabFolder.getSelection()) == 0;
    }

    @Override
    public EditableTask getJobForm() {
        return this.editableTask;
    }

    /**
     * Four columns: an untitled status column, unit number, source and target path.
     * TreeColumnLayout shares width by weights 1, 3, 36 and 36 with minimums of 20, 40, 400 and
     * 300 pixels, so source and target take most of the width.
     */
    private void createUnitTable(Composite composite) {
        OverviewBody body = new OverviewBody(this, composite, 0);
        body.setBackground(Theme.colorOf("primary-background", composite.getBackground()));
        body.setForeground(Theme.colorOf("text", composite.getForeground()));
        body.setLayout(GridLayoutBuilder.newBuilder().build());
        body.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).build());
        Composite bodyArea = new Composite(body, SWT.NONE);
        Tree tree = (Tree) WidgetFactory2.TREE.createTree(bodyArea);
        this.unitViewer = new TreeViewer(tree);
        TreeViewerColumn statusTreeColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        statusTreeColumn.setLabelProvider(new UnitStatusLabelProvider(this));
        statusTreeColumn.getColumn().setWidth(20);
        TreeViewerColumn profilerColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        profilerColumn.setLabelProvider(new IndexLabelProvider());
        profilerColumn.getColumn().setText("Unit #");
        profilerColumn.getColumn().setWidth(40);
        ColumnViewerToolTipSupport.enableFor(profilerColumn.getViewer());
        TreeViewerColumn sourceTreeColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        sourceTreeColumn.setLabelProvider(new DelegatingStyledCellLabelProvider(new StyledItemLabelProvider()));
        sourceTreeColumn.getColumn().setText("Source");
        sourceTreeColumn.getColumn().setWidth(250);
        ColumnViewerToolTipSupport.enableFor(sourceTreeColumn.getViewer());
        TreeViewerColumn targetTreeColumn = new TreeViewerColumn(this.unitViewer, SWT.LEFT);
        targetTreeColumn.setLabelProvider(new TextLabelProvider());
        targetTreeColumn.getColumn().setText("Target File Path");

        targetTreeColumn.getColumn().setWidth(250);
        TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
        treeColumnLayout.setColumnData(statusTreeColumn.getColumn(), new ColumnWeightData(1, 20));
        treeColumnLayout.setColumnData(profilerColumn.getColumn(), new ColumnWeightData(3, 40));
        treeColumnLayout.setColumnData(sourceTreeColumn.getColumn(), new ColumnWeightData(36, 400));
        treeColumnLayout.setColumnData(targetTreeColumn.getColumn(), new ColumnWeightData(36, 300));
        bodyArea.setLayout(treeColumnLayout);
        bodyArea.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).build());
        this.unitViewer.setContentProvider(new UnitContentProvider(this));
        this.unitViewer.getTree().addMouseListener(new UnitDoubleClickListener(this));
        // Edit and Remove follow whether the tree selection is empty; updateButtons applies the
        // same rule while the overview is selected.
        this.unitViewer.addSelectionChangedListener((event) -> {
            boolean empty = event.getStructuredSelection().isEmpty();
            this.getEditItem().setEnabled(!empty);
            this.getRemoveItem().setEnabled(!empty);
        });

        // The general remove shortcut on the tree removes selected units, with the same
        // confirmation as the toolbar.
        ShortcutTable contexts = new ShortcutTable();

        contexts.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::removeSelectedUnits);
        ShortcutListeners.attach(this.unitViewer.getTree(), contexts);
        Menu menu = new Menu(this.unitViewer.getTree());
        this.unitViewer.getTree().setMenu(menu);
        menu.addMenuListener(new UnitMenuListener(this, menu));
        // The units list itself is the input, so additions and removals show after refreshUnits.
        this.unitViewer.setInput(this.units);
        this.unitViewer.refresh();
    }

    /**
     * Creating the unit and opening its tab run suppressed, so only the final markDirty counts,
     * marking the tab dirty once for the whole add.
     */
    public void addUnit(ExportItem export) {
        this.suppressChanges = true;
        ScriptUnitItem unit = this.createUnit(export);

        this.openUnitTab(unit);
        this.suppressChanges = false;
        this.markDirty();
    }


    /**
     * Numbers the new unit after the current count: with three units, it gets 4 on both the item
     * and its job unit. The unit is appended and the tree refreshed, but no tab opens and nothing
     * is marked dirty.
     */
    public ScriptUnitItem createUnit(ExportItem export) {
        ScriptJobUnit jobUnit = ScriptJobUnit.create(null, export);
        int unitNumber = this.units.size() + 1;
        ScriptUnitItem unit = new ScriptUnitItem(unitNumber, jobUnit);
        jobUnit.setUnitNumber(unitNumber);
        this.units.add(unit);
        this.refreshUnits();
        return unit;
    }

    /**
     * Keeps only ScriptUnitItem entries from the tree selection, in selection order; the list is
     * empty when nothing is selected.
     */
    private List getSelectedUnits() {
        IStructuredSelection selection = (IStructuredSelection) this.unitViewer.getStructuredSelection();
        List results = new ArrayList();
        Iterator iterator = selection.iterator();

        while (iterator.hasNext()) {
            Object selected = (Object) iterator.next();
            if (selected instanceof ScriptUnitItem) {
                results.add((ScriptUnitItem) selected);
            }
        }

        return results;
    }

    /**
     * For each unit whose source connection id ConnectionManager no longer contains, a "Unit #n"
     * block is added. The error dialog, shown asynchronously, appears only if at least one block
     * was added, and only then is the closing sentence seen.
     */
    private void warnMissingConnections() {
        boolean missing = false;
        StringBuilder message = new StringBuilder();
        message.append("The following connections are no longer saved in the connection manager:\n\n");

        Iterator iterator = this.units.iterator();

        while (iterator.hasNext()) {
            ScriptUnitItem item = (ScriptUnitItem) iterator.next();
            ScriptJobUnit unit = item.getUnit();
            StringBuilder sb = new StringBuilder();
            if (!ConnectionManager.getInstance().contains(unit.getSource().getConnectionId())) {
                sb.append("\tSource connection\n");
            }

            if (sb.length() > 0) {
                message.append("Unit #" + item.getIndex() + "\n");
                message.append(sb);
                message.append("\n");
                missing = true;
            }
        }

        message.append("Functionality will be limited until working connections are provided.");
        if (missing) {
            String title = "Failed to find connections";

            SwtUtils.runAsync(() -> {
                DialogUtils.showError(this.getShell(), title, message.toString());
            });
        }

    }

    /**
     * Opens, or brings forward, a tab for each selected unit; each call selects its tab, so the
     * last one ends up selected.
     */
    final void editSelectedUnits() {
        Iterator iterator = this.getSelectedUnits().iterator();

        while (iterator.hasNext()) {
            ScriptUnitItem unit = (ScriptUnitItem) iterator.next();
            this.openUnitTab(unit);
        }

    }

    /**
     * Opens the tab of every unit whose index equals the argument; an unknown index or an empty
     * list does nothing.
     */
    public void openUnit(int index) {
        if (CollectionUtils.isNotEmpty(this.units)) {
            Iterator iterator = this.units.iterator();

            while (iterator.hasNext()) {
                ScriptUnitItem unit = (ScriptUnitItem) iterator.next();
                if (unit.getIndex() == index) {
                    this.openUnitTab(unit);
                }
            }
        }

    }

    /**
     * The panel and tab are created only the first time; later calls just select the existing tab.
     * The panel's change callback refreshes the tree and marks the form dirty, and its scope
     * supplier builds an ExportScope from an empty map.
     */
    private void openUnitTab(ScriptUnitItem unit) {
        this.suppressChanges = true;
        if (unit.getTabItem() == null) {
            IntelliShellScriptPanel tab = new IntelliShellScriptPanel(this.tabFolder, unit.getUnit(), () -> {
                this.refreshUnits();
                this.markDirty();
            }, () -> ExportScope.fromMap(new HashMap<>()));

            AtomicBoolean firstPaint = new AtomicBoolean(true);

            // Each panel created here adds a paint listener to the folder, which lays the panel
            // out on any paint where it is not yet laid out. It is removed when the tab is disposed.
            PaintListener layoutOnPaint = paint -> {
                if (!SwtUtils.isLaidOut(tab)) {
                    tab.layout(true, true);
                }

                firstPaint.set(false);
            };
            this.tabFolder.addPaintListener(layoutOnPaint);

            String title = this.getTabTitle(unit.getIndex());

            CTabItem item = this.tabFolder.addTab(title, tab, true);

            this.tabFolder.setSelection(item);
            unit.setTabItem(item);
            // When the tab is disposed, by closing or by removeUnits, the unit drops its tab so
            // the next open builds a new one. The paint listener is removed unless the folder is
            // gone, state is reported while the window is open, and the panel gets canClose(true).
            item.addDisposeListener(disposal -> {
                unit.setTabItem((CTabItem) null);
                if (!this.tabFolder.isDisposed()) {
                    this.tabFolder.removePaintListener(layoutOnPaint);
                }
                if (AppWindow.getInstance().isOpen()) {
                    this.onStateChanged();
                }
                tab.canClose(true);
            });
            this.tabFolder.setSelection(item);
            this.activateTab(item);

        }
        // Reached on both paths, so it selects a new or an existing tab. A unit tab is now
        // selected, so Edit turns off and Remove on, as updateButtons does off the overview.
        this.tabFolder.setSelection(this.tabFolder.indexOf(unit.getTabItem()));
        this.getEditItem().setEnabled(false);
        this.getRemoveItem().setEnabled(true);
        this.onStateChanged();
        // Cleared unconditionally, so a caller that set suppressChanges, such as addUnit or
        // restoreUnits, is no longer suppressed after this returns.
        this.suppressChanges = false;

    }

    /**
     * Tells AppWindow whether the widget is a tab item whose control is a unit panel.
     */
    private void activateTab(Widget widget) {
        boolean active = widget instanceof CTabItem;

        active = active && ((CTabItem) widget).getControl() instanceof IntelliShellScriptPanel;
        AppWindow.getInstance().setTabState(active, true);
    }

    /**
     * Returns the selected panel's editor, or null when the overview or another non-panel tab is
     * selected.
     */
    public ScriptEditor getSelectedEditorData() {
        Control control = this.tabFolder.getSelection().getControl();
        return control instanceof IntelliShellScriptPanel ? ((IntelliShellScriptPanel) control).getEditor() : null;
    }

    /**
     * Example: index 3 gives "IntelliShell Script - #3".
     */
    private String getTabTitle(int index) {
        return "IntelliShell Script - #" + index;
    }

    /**
     * Removes the units and disposes their tabs, then renumbers the rest 1 to n on the item, its
     * job unit and its tab title. Example: removing #2 of #1, #2, #3 leaves #1 and #2, with the
     * old #3 tab retitled "IntelliShell Script - #2".
     */
    private void removeUnits(List units_) {

        Iterator iterator = units_.iterator();

        while (iterator.hasNext()) {
            ScriptUnitItem unit = (ScriptUnitItem) iterator.next();
            this.units.remove(unit);
            if (unit.getTabItem() != null) {
                unit.getTabItem().dispose();
            }
        }

        for (int i = 0; i < this.units.size(); i++) {
            ScriptUnitItem unit = (ScriptUnitItem) this.units.get(i);
            int index = i + 1;
            unit.setIndex(index);
            if (null != unit.getUnit()) {
                unit.getUnit().setUnitNumber(index);
            }

            if (unit.getTabItem() != null) {
                unit.getTabItem().setText(this.getTabTitle(unit.getIndex()));
            }
        }

        this.refreshUnits();
        this.markDirty();
        this.onStateChanged();

    }

    /**
     * Nothing is removed unless the user answers yes.
     */
    private void confirmRemoveUnits(List units_) {
        if (!DialogUtils.confirmYesNo(this.getShell(), "Delete IntelliShell Script units", "This action will permanently delete the selected IntelliShell Script units.\n\nAre you sure you want to proceed?")) {
            return;
        }
        this.removeUnits(units_);

    }

    /**
     * Finds the unit whose tab is the selected tab; on the overview no unit matches and nothing
     * happens.
     */
    private void removeSelectedTab() {
        ScriptUnitItem item = null;

        Iterator iterator = this.units.iterator();

        while (iterator.hasNext()) {
            ScriptUnitItem unit = (ScriptUnitItem) iterator.next();
            CTabItem tabItem = ((CTabItem) unit.getTabItem());
            if (tabItem != null && tabItem.equals(this.tabFolder.getSelection())) {
                item = unit;
                break;
            }
        }

        if (item != null) {
            this.confirmRemoveUnits(Collections.singletonList(item));
        }

    }

    /**
     * An empty selection returns before the dialog, so the shortcut on an empty tree asks nothing.
     */
    final void removeSelectedUnits() {
        List selected = this.getSelectedUnits();
        if (selected.isEmpty()) {
            return;
        }
        this.confirmRemoveUnits(selected);
    }

    public ToolItem getRemoveItem() {
        return this.toolbar.getItem("Remove unit");
    }

    /**
     * Appends an item for each unit already in the job, numbered after any existing items, without
     * opening tabs. markDirty runs while suppressChanges is set, so it leaves the flag and title
     * unchanged. Missing connections are then reported, and the form takes the task's name,
     * escaped in the title.
     */
    public void loadFromJob(IntelliShellScriptTask task) {
        this.suppressChanges = true;
        ContainerTabItem tabItem = this.tabItemHolder.getTabItem();
        if (null != tabItem && !tabItem.isDisposed()) {
            tabItem.setText(TextUtils.escape(task.getName()));
        }
        Iterator iterator = this.intelliShellScriptJob.getUnits().iterator();

        while (iterator.hasNext()) {
            ScriptJobUnit unit_ = (ScriptJobUnit) iterator.next();
            ScriptUnitItem unit = new ScriptUnitItem(this.units.size() + 1, unit_);
            this.units.add(unit);
        }
        this.refreshUnits();
        this.markDirty();
        this.warnMissingConnections();
        this.editableTask.setName(task.getName());
        this.suppressChanges = false;

    }

    public ToolItem getEditItem() {
        return this.toolbar.getItem("Edit unit");
    }

    /**
     * On the overview, Edit and Remove need a tree selection; on a unit tab, Edit is off and
     * Remove applies to that tab's unit.
     */
    final void updateButtons() {
        if (this.isOverviewSelected()) {
            IStructuredSelection selection = (IStructuredSelection) this.unitViewer.getStructuredSelection();
            this.getEditItem().setEnabled(!selection.isEmpty());
            this.getRemoveItem().setEnabled(!selection.isEmpty());
        } else {
            this.getEditItem().setEnabled(false);
            this.getRemoveItem().setEnabled(true);
        }
    }

    @Override
    public void onModified() {
        this.markDirty();
    }

    @Override
    public void onClose(CloseEvent closeEvent) {
        if (this.dirty) {
            UnsavedChangesPrompt.promptToSaveChanges(this, closeEvent, this.editableTask);
        }

    }

    /**
     * Only the first change made while not suppressed sets the flag and the asterisk. onStateChanged
     * runs on every call.
     */
    private void markDirty() {
        if (!this.dirty && !this.suppressChanges) {
            this.dirty = true;
            ContainerTabItem tabItem = this.tabItemHolder.getTabItem();
            if (null != tabItem && !tabItem.isDisposed()) {
                String title = tabItem.getText();
                // Mark the tab title with a trailing asterisk once
                if (null != title && title.charAt(title.length() - 1) != '*') {
                    tabItem.setText(title + '*');
                }
            }
        }

        this.onStateChanged();
    }

    private void refreshUnits() {
        this.unitViewer.refresh();
    }

    /**
     * Writes one record map per unit under "units": its job unit map, index, whether its tab is
     * open and whether that tab is selected. While the overview is selected, no unit's tab equals
     * the selection, so none is marked selected.
     */
    public void writeUnits(CopyMode hostTabFolder) {
        List units = new ArrayList();
        Iterator iterator = this.units.iterator();

        while (iterator.hasNext()) {
            ScriptUnitItem item = (ScriptUnitItem) iterator.next();
            ScriptJobUnit jobUnit = item.getUnit();

            UnitRecord rec = new UnitRecord(jobUnit.toMap(), item.getIndex(), item.getTabItem() != null, ((CTabItem) this.tabFolder.getSelection()).equals(item.getTabItem()));
            units.add(rec.toMap());
        }

        hostTabFolder.put("units", units);
    }



    /**
     * Writes what every saved state holds and the restore reads first: the format and the job's id.
     */
    private void saveCommonState(CopyMode state) {
        state.put("format", state.getVersion());
        state.put("intelliShellScriptJobId", this.intelliShellScriptJob.getJobId());
    }

    /**
     * taskName and taskId are written only when set; the restore constructor reads them back for
     * the task lookup. The job map, unit records and dirty flag follow.
     */
    public CopyMode saveState() {
        CopyMode hostTabFolder = new CopyMode();
        this.saveCommonState(hostTabFolder);
        if (this.editableTask.getTaskName() != null) {
            hostTabFolder.put("taskName", this.editableTask.getTaskName());
        }

        if (this.editableTask.getTaskId() != null) {
            hostTabFolder.put("taskId", this.editableTask.getTaskId());
        }

        hostTabFolder.put("intelliShellScriptJob", this.intelliShellScriptJob.toMap());
        this.writeUnits(hostTabFolder);
        hostTabFolder.put("unsavedChanges", this.dirty);
        return hostTabFolder;
    }

    /**
     * Rebuilds items from each record in saved order, keeping the saved index, reopens tabs that
     * were open and remembers the selected unit. Afterwards the remembered tab is selected if it
     * reopened, else the overview, and the job's units are replaced with the restored ones.
     */
    private void restoreUnits(CopyMode hostTabFolder) {
        List units = (List) hostTabFolder.get("units");
        ScriptUnitItem selectedUnit = null;
        List failedUnits = new ArrayList();
        List allJobUnits = new ArrayList();

        Iterator iterator = units.iterator();

        while (iterator.hasNext()) {
            Map serializedUnit = (Map) iterator.next();
            UnitRecord rec = UnitRecord.fromMap(serializedUnit);
            ScriptJobUnit jobUnit = ScriptJobUnit.fromMap(rec.unitMap);
            allJobUnits.add(jobUnit);
            ScriptUnitItem unit = new ScriptUnitItem(rec.index, jobUnit);
            this.units.add(unit);
            // openUnitTab selects each tab as it opens, so the final selection is set after the
            // loop.
            if (rec.wasOpen) {
                this.openUnitTab(unit);
            }

            if (rec.wasSelected) {
                selectedUnit = unit;
            }
            this.refreshUnits();
        }


        if (!failedUnits.isEmpty()) {
            this.tabFolder.setSelection(0);
        } else {
            if (selectedUnit != null && selectedUnit.getTabItem() != null) {

                this.tabFolder.setSelection(selectedUnit.getTabItem());

            } else {
                this.tabFolder.setSelection(0);
            }


        }

        this.intelliShellScriptJob.setUnits(allJobUnits);

        // Deferred through runWhenReady. If failedUnits has entries, a dialog lists each with its
        // index and source name, and button 0 removes them through removeUnits.
        Runnable initialSelectionTask = () -> {
            if (!failedUnits.isEmpty()) {
                StringBuilder items = new StringBuilder();
                Iterator failedIterator = failedUnits.iterator();

                while (failedIterator.hasNext()) {
                    ScriptUnitItem unit = (ScriptUnitItem) failedIterator.next();
                    items.append("- IntelliShellScript unit #" + unit.getIndex() + " (" + (unit.getUnit()).getSource().getDisplayName() + ")\n");
                }

                String title = "IntelliShellScript units restore failed";
                String label = "Remove disabled units";
                String[] labels = new String[]{label, "Close"};
                int button = DialogUtils.showDialog(Display.getCurrent().getActiveShell(), title, (messageHost) -> {
                    Composite composite = new Composite((Composite) messageHost, SWT.NONE);
                    composite.setLayout(GridLayoutBuilder.newMarginBuilder().build());
                    (new Label(composite, SWT.WRAP))
                            .setText("The following intelliShellScript units could not be restored and have been automatically disabled:");
                    Text list = new Text(composite, SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
                    list.setLayoutData(GridDataBuilder.newSpannedBuilder().span(4, 4).grab(true, false).hint(-1, 100).build());
                    list.setText(items.toString());
                    (new Label(composite, SWT.WRAP)).setText("Disabled units cannot be run.");
                    return composite;

                }, 1, labels, 0);

                if (button == 0) {
                    this.removeUnits(failedUnits);
                }

            }
        };
        this.runWhenReady(initialSelectionTask);
    }

    @Override
    public TabState getState() {
        return saveState();
    }
}
