package t3.utils.export.incremental;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.OpenTabsManager;
import app.schedule.ui.EditableTask;
import app.schedule.ui.TaskType;
import app.task.AbstractTask;
import app.task.DisplayNames;
import app.task.ExportTask;
import app.utils.connman.ConnectionManager;
import t3.tasks.editor.EditableTaskBuilder;
import t3.tasks.ui.TaskToolbarBuilder;
import t3.utils.aq.tabfolder.AbstractTabContent;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;
import t3.utils.data.io.incremental.ActiveOperationRegistry;
import t3.utils.data.io.incremental.ResumePoint;
import t3.utils.export.ExportJob;
import t3.utils.export.ExportFormat;
import t3.utils.export.ExportScope;
import t3.utils.export.items.ConnectionExportSource;
import t3.utils.export.targets.CollectionChoice;
import t3.utils.export.targets.TreeCollectionChoice;
import t3.utils.export.ui.CsvOptionsPanel;
import t3.utils.export.ui.ExportOptionsPanel;
import t3.utils.export.ui.ExportUnitComposite;
import t3.utils.export.ui.ExportUnitTab;
import t3.utils.export.ui.FormatOptionsPanel;
import t3.utils.export.ui.MongoDumpOptionsPanel;
import t3.utils.export.unit.BsonExportUnit;
import t3.utils.export.unit.CollectionExportUnit;
import t3.utils.export.unit.ExportContext;
import t3.utils.export.unit.FileExportUnit;
import t3.utils.export.unit.JsonExportUnit;
import t3.utils.state.Stateful;
import t3.utils.state.StatefulFactory;
import t3.utils.state.TabContext;
import t3.utils.state.TabState;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The tab of a saved export task: the task toolbar (save, run) and the export units of the task
 * with their incremental execution state. A unit's incremental options are edited with a
 * double-click or the context menu, which also duplicates and removes units; the reset button
 * drops the resume points, so the next run exports everything
 * again. The selected unit's target (its file, the clipboard or another collection) shows below
 * the units; the export settings give new units their files.
 */
public class ExportUnitPanel extends AbstractTabContent {

	private final TabItemHolder tabItemHolder;
	private ExportTask task;
	private boolean unsavedChanges;
	final TableViewer viewer;
	/** shows the target of the selected unit */
	private final Composite targetArea;

	private ExportUnitPanel(Composite parent, ContainerTabItem tabItem, ExportTask task) {
		super(parent, SWT.NONE);
		this.tabItemHolder = new TabItemHolder(tabItem);
		this.task = task;
		setLayout(GridLayoutBuilder.fillDefaults().create());

		Composite top = new Composite(this, SWT.NONE);
		top.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		top.setLayout(GridLayoutBuilder.swtDefaults().margins(8, 5).create());
		// a new export, never saved, gives the editor no id and no name: its Save task asks a name
		boolean saved = DisplayNames.getInstance().findTask(task.getId(), null) != null;
		EditableTask editableTask = new EditableTaskBuilder()
				.taskId(saved ? task.getId() : null)
				.taskName(saved ? task.getName() : null)
				.folderId(task.getFolderId())
				.taskType(TaskType.EXPORT)
				.shell(getShell())
				.validator(() -> this.task.getExportJob().validate())
				.taskFactory((name, asNew) -> ExportTask.create(name,
						asNew ? this.task.getExportJob().copyWithNewJobId() : this.task.getExportJob().copy()))
				.onSaved(this::onSaved)
				.onRun(this::runTask)
				.dirtyCheck(() -> unsavedChanges)
				.tabItem(tabItemHolder)
				.build();
		new TaskToolbarBuilder().standard().create(top, SWT.NONE, editableTask).setActionsVisible(true);

		Composite content = new Composite(this, SWT.NONE);
		content.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		content.setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(8, 8, 5, 8).create());
		viewer = new TableViewer(content, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		viewer.getTable().setHeaderVisible(true);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("Export unit", 400, unit -> unit.describe());
		addColumn("Incremental", 200, unit -> unit.isIncremental() ? unit.getIncrementalField() : "No");
		addColumn("Resumes from", 250, unit -> unit.getResumeState() == null ? "" : unit.getResumeState().getLabel());
		viewer.getTable().addMouseListener(new DoubleClickOpenListener(this));
		viewer.getTable().addFocusListener(new RefreshOnFocusListener(this));
		Menu menu = new Menu(viewer.getTable());
		viewer.getTable().setMenu(menu);
		menu.addMenuListener(new UnitContextMenuListener(this, menu));
		viewer.addSelectionChangedListener(new UnitSelectionListener(this));

		targetArea = new Composite(content, SWT.NONE);
		targetArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		targetArea.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 5).create());

		Composite buttons = new Composite(content, SWT.NONE);
		buttons.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());
		Button settingsButton = new Button(buttons, SWT.PUSH);
		settingsButton.setText("Export settings");
		settingsButton.addSelectionListener(new OpenExportOptionsListener(this));
		Button resetButton = new Button(buttons, SWT.PUSH);
		resetButton.setText("Reset incremental state");
		resetButton.addSelectionListener(new ResetAndRefreshListener(this));
	}

	private void addColumn(String title, int width, java.util.function.Function<ExportContext, String> text) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((ExportContext) element);
			}
		});
	}

	/**
	 * The tab for the task (a copy the tab edits) in the given tab item.
	 */
	public static ExportUnitPanel create(Composite parent, ContainerTabItem tabItem, ExportTask task) {
		ExportUnitPanel panel = new ExportUnitPanel(parent, tabItem, task);
		panel.refresh();
		return panel;
	}

	/**
	 * Shows the units of the task, which the save and run commands then use. A job that has no
	 * default folder yet takes the saved defaults for new exports, and its units without a target
	 * get the one those defaults make.
	 */
	public void bindTask(ExportTask task) {
		this.task = task;
		ExportJob job = task.getExportJob();
		if (job.getGlobalOptions() == null || job.getGlobalOptions().getDefaultPath() == null) {
			job.setGlobalOptions(ExportScope.loadDefaults());
		}
		applyDefaultTargets();
		refresh();
		initialize();
	}

	/**
	 * Edits the job's export settings (default folder and file name of new units, cursor timeout,
	 * advanced features); the units without a target then get the one the new settings make.
	 */
	public void openExportOptions() {
		ExportJob job = task.getExportJob();
		ExportOptionsDialog dialog = new ExportOptionsDialog(getShell(), job.getGlobalOptions(), false);
		if (dialog.open() != Window.OK) {
			return;
		}
		job.setGlobalOptions(dialog.getSettings());
		applyDefaultTargets();
		unsavedChanges = true;
		refresh();
	}

	private void applyDefaultTargets() {
		ExportJob job = task.getExportJob();
		for (ExportContext unit : job.getExportUnits()) {
			unit.applyDefaultTarget(job.getGlobalOptions());
		}
	}

	/** Shows the units again, with their current resume points. */
	public void refresh() {
		if (!viewer.getTable().isDisposed()) {
			viewer.setInput(task.getExportJob().getExportUnits());
		}
	}

	/** Drops the resume points of the task's units, so their next runs start from the beginning. */
	public void reset() {
		for (ExportContext unit : task.getExportJob().getExportUnits()) {
			ActiveOperationRegistry.getInstance().clearResumePoint(unit.getId());
		}
	}

	/**
	 * Edits the incremental execution of the first selected unit: whether it is incremental, the
	 * field it resumes on and the point it resumes from.
	 */
	public void openDialog() {
		ExportContext unit = (ExportContext) viewer.getStructuredSelection().getFirstElement();
		if (unit == null) {
			return;
		}
		Set<String> fieldNames = new HashSet<>();
		if (unit.getIncrementalField() != null) {
			fieldNames.add(unit.getIncrementalField());
		}
		IncrementalExecutionDialog dialog = new IncrementalExecutionDialog(getShell(), fieldNames, unit.isIncremental(),
				unit.getIncrementalField(), unit.getResumeState(), ActiveOperationRegistry.getInstance().getQueue(unit.getId()));
		if (dialog.open() != Window.OK) {
			return;
		}
		unit.setIncremental(dialog.isEnabled());
		unit.setIncrementalField(dialog.getFieldName());
		ResumePoint point = dialog.getResumePoint();
		if (point == null) {
			ActiveOperationRegistry.getInstance().clearResumePoint(unit.getId());
		} else {
			ActiveOperationRegistry.getInstance().setResumePoint(unit.getId(), point);
		}
		unsavedChanges = true;
		refresh();
	}

	/**
	 * Shows the first selected unit below the units: the tab of its format's options (its source,
	 * target and format options, with a preview), else the file or the clipboard it writes to, or,
	 * for a copy into another collection, a button choosing that collection.
	 */
	void showTarget() {
		SwtUtils.clearChildren(targetArea);
		ExportContext unit = (ExportContext) viewer.getStructuredSelection().getFirstElement();
		ExportUnitTab tab = null;
		if (unit instanceof CollectionExportUnit) {
			Button chooseButton = new Button(targetArea, SWT.PUSH);
			chooseButton.setText("Choose target collection...");
			chooseButton.addSelectionListener(new ChooseTargetCollectionListener(this));
		} else if (unit != null && (tab = createUnitTab(unit)) == null) {
			// A switch to the clipboard needs no confirmation here; it only marks the task as changed.
			new ExportOptionsPanel(targetArea, SWT.NONE, unit, this::onTargetChanged,
					() -> task.getExportJob().getGlobalOptions(), changed -> {
						unsavedChanges = true;
						return true;
					});
		}
		// A unit's tab takes the room below the units, which keep their own height.
		((GridData) viewer.getTable().getLayoutData()).grabExcessVerticalSpace = tab == null;
		((GridData) targetArea.getLayoutData()).grabExcessVerticalSpace = tab != null;
		if (tab != null) {
			tab.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(SWT.DEFAULT, 0).create());
		}
		layout(true, true);
	}

	/**
	 * The options tab of the unit's format in the target area: JSON, CSV, Excel and mongodump units
	 * have one; null for the others. Each change made in it marks the task as changed.
	 */
	private ExportUnitTab createUnitTab(ExportContext unit) {
		Function<Object, Boolean> confirm = changed -> {
			unsavedChanges = true;
			return true;
		};
		Supplier<ExportScope> scope = () -> task.getExportJob().getGlobalOptions();
		Supplier<Integer> number = () -> task.getExportJob().getExportUnits().indexOf(unit) + 1;
		Consumer<Object> toFront = tab -> showTab();
		if (unit instanceof JsonExportUnit) {
			return new FormatOptionsPanel(targetArea, (JsonExportUnit) unit, this::onTargetChanged, this::onTargetChanged,
					confirm, scope, number, toFront);
		}
		if (unit.getFormat() == ExportFormat.CSV) {
			return new CsvOptionsPanel(targetArea, (FileExportUnit) unit, this::onTargetChanged, this::onTargetChanged,
					confirm, scope, number, toFront);
		}
		if (unit.getFormat() == ExportFormat.EXCEL) {
			return new ExportUnitComposite(targetArea, (FileExportUnit) unit, this::onTargetChanged, this::onTargetChanged,
					confirm, scope, number, toFront);
		}
		if (unit instanceof BsonExportUnit) {
			return new MongoDumpOptionsPanel(targetArea, (BsonExportUnit) unit, this::onTargetChanged,
					this::onTargetChanged, unit::defaultTargetPath, scope,
					() -> ConnectionManager.getInstance().getConnection(unit.getSource().getId()), toFront);
		}
		return null;
	}

	/** Brings the task's tab to the front, where a unit's dialog belongs. */
	private void showTab() {
		ContainerTabItem tabItem = tabItemHolder.getTabItem();
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.getParent().setSelection(tabItem);
		}
	}

	/**
	 * Picks the collection the first selected unit copies its documents into, in the tree of its
	 * source's connection; the unit keeps its insertion mode.
	 */
	void chooseTargetCollection() {
		CollectionExportUnit unit = (CollectionExportUnit) viewer.getStructuredSelection().getFirstElement();
		ExportTargetDialog dialog = new ExportTargetDialog(getShell(), unit.getSource(),
				new TreeCollectionChoice(unit.getSource().getId(), null, null), ExportRole.TARGET);
		if (dialog.open() != Window.OK) {
			return;
		}
		CollectionChoice target = dialog.getTarget();
		unit.setTargetCollection(target.getConnectionId(), target.getDatabase(), target.getCollection(),
				unit.getInsertionMode());
		onTargetChanged();
	}

	private void onTargetChanged() {
		unsavedChanges = true;
		viewer.refresh();
	}

	private List<ExportContext> selectedUnits() {
		return (List<ExportContext>) viewer.getStructuredSelection().toList();
	}

	/**
	 * Whether the selected units can be duplicated: their sources are items of the connection
	 * tree; a query or a selection of documents exists only while the program runs and can't be
	 * exported twice.
	 */
	boolean canDuplicate() {
		return selectedUnits().stream().allMatch(unit -> unit.getSource() instanceof ConnectionExportSource);
	}

	/** Adds a copy of each selected unit, with its own id, after the task's units. */
	void showSettings() {
		List<ExportContext> units = new ArrayList<>(task.getExportJob().getExportUnits());
		for (ExportContext unit : selectedUnits()) {
			ExportContext copy = ExportContext.fromMap(unit.toMap());
			copy.renewId();
			units.add(copy);
		}
		task.getExportJob().setExportUnits(units);
		unsavedChanges = true;
		refresh();
	}

	/** Takes the selected units out of the task. */
	void removeSelectedUnits() {
		List<ExportContext> units = new ArrayList<>(task.getExportJob().getExportUnits());
		units.removeAll(selectedUnits());
		task.getExportJob().setExportUnits(units);
		unsavedChanges = true;
		refresh();
	}

	private void onSaved(ExportTask saved) {
		ContainerTabItem tabItem = tabItemHolder.getTabItem();
		if (tabItem != null && !tabItem.isDisposed()) {
			tabItem.setText(saved.getName());
		}
		// the tab's task is the saved one from now on, also in the session
		task.setId(saved.getId());
		task.setName(saved.getName());
		task.setFolderId(saved.getFolderId());
		unsavedChanges = false;
		OpenTabsManager.getInstance().register(this, saved.getId());
	}

	/** Runs the export of the task's units, once the licence allows their number. */
	private void runTask() {
		ExportJob job = task.getExportJob();
		if (task.canRun(getShell())) {
			AppWindow.getInstance().runExportJob(job, false);
		}
	}

	/**
	 * The task as edited, which the session keeps so the tab comes back with it (see
	 * {@link PanelState}).
	 */
	@Override
	public StatefulFactory saveState() {
		PanelState state = new PanelState();
		state.put("task", task.toXml());
		return state;
	}

	/** The saved state of the panel: its task as edited; restoring it opens the panel on that task. */
	static class PanelState extends TabState {

		@Override
		public Stateful restore(TabContext context) {
			ExportTask task = (ExportTask) AbstractTask.fromXml(get("task"), null);
			ExportUnitPanel panel = ExportUnitPanel.create(context.get("parent"), context.get("tabItem"), task);
			panel.bindTask(task);
			OpenTabsManager.getInstance().register(panel, task.getId());
			return panel;
		}
	}
}
