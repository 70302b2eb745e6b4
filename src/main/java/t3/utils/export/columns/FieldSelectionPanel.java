/*
 * An abstract SWT panel for choosing the fields of an export source. A StackLayout switches
 * between a scanning view and a checkbox tree of FieldTreeEntry objects. startScan runs the
 * source's scan through an asynchronous ScanRunner, then returns to the display thread, where it
 * hands the result to the subclass through applyDocument and reports the outcome as a
 * notification. Check states live on the entries under rootField and are copied into the viewer by
 * applyCheckState; setSubtreeCheckState pushes a state down to descendants and then recomputes
 * each ancestor. Subclasses supply the tree, document mapping, sorting, refreshing and
 * custom-field handling, and must set rootField, which this class reads but never assigns.
 */
package t3.utils.export.columns;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.Platform;
import app.utils.ResultCallback;
import app.utils.connman.OpenConnection;
import app.utils.document.DocNode;
import app.utils.document.RootNode;
import app.utils.gui.AcceleratorMenuItem;
import app.utils.gui.AnimatedImageComposite;
import app.utils.gui.AnimationType;
import app.utils.gui.BusyIndicatorFactory;
import app.utils.gui.LabeledTextField;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import app.utils.sqlexport.schema.SchemaField;
import t3.eldanex.gui.reschema.CheckState;
import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.docsview.tableview.SortMode;
import t3.utils.export.items.ExportItem;
import t3.utils.export.source.ScanExportItem;
import t3.utils.export.scan.ScanRunner;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutTable;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.notification.NotificationData;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public abstract class FieldSelectionPanel {

	/**
	 * Shown under the spinner; startScan puts this text back on every run because the same label
	 * can be given other messages.
	 */
	final static private String scanningMessage = "Quarry is scanning the collection...";
	protected final static String loadingFieldsMessage = "Quarry is loading previously selected fields...";
	final static String stoppingScanMessage = "Quarry is stopping the scan...";

	/**
	 * Holds the StackLayout, whose topControl is either scanPanel or fieldsPanel, never both.
	 */
	private Composite container;
	private StackLayout stackLayout;
	private Composite scanPanel;
	private Composite fieldsPanel;
	/**
	 * Warning strip below the tree; it is hidden and excluded from layout until
	 * setWarningVisible(true).
	 */
	private Composite sourceChangedPanel;
	protected CheckboxTreeViewer fieldTree;
	protected ToolItem addFieldItem;
	protected ToolItem removeFieldItem;
	protected ToolItem moveUpItem;
	protected ToolItem moveDownItem;
	protected ToolItem selectAllItem;
	protected ToolItem deselectAllItem;
	/**
	 * True while the filter text is non-empty; it is recomputed on each text change in
	 * filterFields.
	 */
	protected boolean filterActive = false;

	private AnimatedImageComposite spinner;
	Button stopScanButton;
	Label scanLabel;
	Combo sortCombo;
	private LabeledTextField filterText;
	/**
	 * Being async, run returns at once and callbacks may arrive on another thread, which is why
	 * both callbacks in startScan hop to the display thread before touching widgets.
	 */
	final ScanRunner scanRunner = new ScanRunner().setAsync(true).setCancelable(true).setElementsByIndex(true);
	private ExportItem exportSource;
	RootNode currentDocument = null;
	/**
	 * The SchemaField reported by the last successful scan, exposed through getScanMethod.
	 */
	protected SchemaField scanMethod;
	protected Consumer<SchemaField> onScanFinished;
	private Supplier<OpenConnection> connectionSupplier;
	private Supplier<?> exportUnitSupplier;
	protected Consumer<FieldTreeEntry> onFieldsChanged;
	private Runnable changeScanMethodAction;
	/**
	 * Root of the model tree; filterFields is the only method here that tolerates it being null.
	 */
	protected FieldTreeEntry rootField;
	protected TreeItem selectedTreeItem;
	protected List pendingFields = new ArrayList<>();
	/**
	 * Set by loadFields once stored fields have been shown in place of a scan result.
	 */
	protected boolean fieldsLoaded = false;

	public FieldSelectionPanel(Composite parent, ExportItem exportSource,
			Supplier<OpenConnection> connectionSupplier, Consumer<SchemaField> onScanFinished,
			Consumer<FieldTreeEntry> onFieldsChanged, Supplier<?> exportUnitSupplier, Runnable changeScanMethodAction) {
		this.exportSource = exportSource;
		this.connectionSupplier = connectionSupplier;
		this.onScanFinished = onScanFinished;
		this.onFieldsChanged = onFieldsChanged;
		this.exportUnitSupplier = exportUnitSupplier;
		this.changeScanMethodAction = changeScanMethodAction;
		// createContent calls the abstract createTree, so a subclass override runs before the
		// subclass's own field initializers and constructor body.
		createContent(parent);
	}

	/**
	 * Both panels are built up front so later switches only change topControl and relayout.
	 */
	private void createContent(Composite parent) {
		this.container = new Composite(parent, SWT.None);
		stackLayout = new StackLayout();
		container.setLayout(stackLayout);
		container.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).align(SWT.FILL, SWT.FILL).build());
		createScanPanel(container);
		createFieldsPanel(container);
		// The field list is shown first; startScan is what brings the scan panel forward.
		stackLayout.topControl = fieldsPanel;
		container.layout();
	}

	private void createFieldsPanel(Composite parent) {
		fieldsPanel = new Composite(parent, SWT.None);
		fieldsPanel.setLayout(GridLayoutBuilder.newBuilder().setSpacing(-1,2).setMargins(0,0).build());
		fieldsPanel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		Label title = new Label(fieldsPanel, SWT.None);
		title.setText("Select fields");
		title.setLayoutData(GridDataBuilder.newBuilder().grab(true, false).align(SWT.LEFT, SWT.CENTER).build());
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		createToolBar(fieldsPanel);

		Composite treeGroup = new Composite(fieldsPanel, SWT.None);
		treeGroup.setLayout(GridLayoutBuilder.newBuilder().setMargins(0,0).build());
		treeGroup.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		filterText = new LabeledTextField(treeGroup, "Click here to filter fields", SWT.SEARCH | SWT.ICON_SEARCH);
		filterText.setToolTipText("Filter fields by name.");
		filterText.setLayoutData(GridDataBuilder.newPlainBuilder().grab(true, false).build());
		// Every keystroke in the filter re-runs filterFields over the whole tree.
		filterText.addTextChangeListener(this::filterFields);

		fieldTree = createTree(treeGroup);
		fieldTree.getTree().setMenu(createContextMenu(treeGroup));

		bindKeyboardShortcuts(fieldTree);
		// Key handling is split between the ShortcutKeyListener added in bindKeyboardShortcuts and
		// this TreeKeyListener.
		fieldTree.getTree().addKeyListener(new TreeKeyListener(this));

		if(Platform.isLinux() || Platform.isWindows()) {
			// clicking on empty space below the items clears the selection
			fieldTree.getTree().addListener(SWT.MouseDown, e -> {
				// getItem returns null when the point is below the last row, so only clicks on
				// blank space clear the selection.
				if(fieldTree.getTree().getItem(new Point(e.x, e.y))==null) {
					fieldTree.getTree().deselectAll();
					refreshToolbar();
				}
			});
			// With nothing selected yet, this disables remove and both move items and enables add.
			refreshToolbar();
		}

		filterText.addKeyListener(new EditorKeyAdapter(this));

		sourceChangedPanel = new Composite(fieldsPanel, SWT.BORDER);
		sourceChangedPanel.setLayout(GridLayoutBuilder.newBuilder().columns(2).build());
		GridData layoutData = GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true, false).build();
		sourceChangedPanel.setLayoutData(layoutData);
		Label iconLabel = new Label(sourceChangedPanel, SWT.NONE);
		iconLabel.setImage(ImageRegistry.get(IconName.Warning));
		Label l = new Label(sourceChangedPanel, SWT.NONE);
		l.setText("The source query has changed. Please rescan to see an up to date list of fields.");
		sourceChangedPanel.setVisible(false);
		// Hiding alone would still reserve space; exclude removes the strip from GridLayout, and
		// setWarningVisible toggles both together.
		layoutData.exclude = true;
		fieldsPanel.pack();
		fieldsPanel.layout();
	}

	/**
	 * The menu is owned by the shell, not the tree group, so it is disposed explicitly when the
	 * group goes away; otherwise it would outlive the panel.
	 */
	private Menu createContextMenu(Composite parent) {
		Menu menu = new Menu(parent.getShell(), SWT.POP_UP);
		parent.addDisposeListener(e -> menu.dispose());

		AcceleratorMenuItem addCustomField = new AcceleratorMenuItem(menu, SWT.NONE);
		addCustomField.setText("Add custom field");
		addCustomField.setAccelerator(SWT.MOD1 | SWT.MOD2 | 'F');
		addCustomField.addSelectionListener(new AddCustomFieldListener(this));

		AcceleratorMenuItem removeCustomField = new AcceleratorMenuItem(menu, SWT.NONE);
		removeCustomField.setText("Remove custom field");
		removeCustomField.setAccelerator(SWT.DEL);
		removeCustomField.addSelectionListener(new RemoveCustomFieldMenuListener(this));

		MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);

		AcceleratorMenuItem moveUp = new AcceleratorMenuItem(menu, SWT.NONE);
		moveUp.setText("Move up");
		moveUp.setAccelerator(SWT.MOD1 | SWT.ARROW_UP);
		moveUp.addSelectionListener(new MoveUpListener(this));

		AcceleratorMenuItem moveDown = new AcceleratorMenuItem(menu, SWT.NONE);
		moveDown.setText("Move down");
		moveDown.setAccelerator(SWT.MOD1 | SWT.ARROW_DOWN);
		moveDown.addSelectionListener(new MoveDownListener(this));

		MenuItem separator2 = new MenuItem(menu, SWT.SEPARATOR);

		AcceleratorMenuItem tick = new AcceleratorMenuItem(menu, SWT.NONE);
		tick.setText("Tick selected fields");
		tick.addSelectionListener(new TickSelectedListener(this));
		// Tick and untick get accelerators from ShortcutBinder by command id, unlike the fixed
		// accelerators above.
		ShortcutBinder.applyAccelerator(tick, CommandId.EXPORT_TICK_FIELDS);

		AcceleratorMenuItem untick = new AcceleratorMenuItem(menu, SWT.NONE);
		untick.setText("Untick selected fields");
		untick.addSelectionListener(new UntickSelectedListener(this));
		ShortcutBinder.applyAccelerator(untick, CommandId.EXPORT_UNTICK_FIELDS);


		// The created items are handed to the listener, which reacts when the menu is shown or
		// hidden.
		menu.addMenuListener(new ContextMenuListener(this, addCustomField, removeCustomField, moveUp, moveDown,
				tick, untick));
		return menu;
	}

	final IStructuredSelection getSelection() {
		return fieldTree.getStructuredSelection();
	}

	/**
	 * Builds a three-column row: the toolbar, a "Sort by" label that grabs the spare width and
	 * right-aligns, and the sort combo.
	 */
	private void createToolBar(Composite treeGroup) {
		Composite c = new Composite(treeGroup, SWT.NONE);
		c.setLayout(GridLayoutBuilder.newCompactBuilder().columns(3).equalWidth(false).build());
		c.setLayoutData(GridDataBuilder.newPlainBuilder().align(SWT.FILL, SWT.FILL).grab(true, false).build());

		ToolBar toolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(c);
		toolBar.setLayoutData(GridDataBuilder.newPlainBuilder().build());
		addFieldItem = new ToolItem(toolBar, SWT.PUSH);
		addFieldItem.setText("Add custom field");
		addFieldItem.addSelectionListener(new AddCustomFieldToolbarListener(this));
		addFieldItem.setImage(ImageRegistry.get(IconName.FieldAdd));

		removeFieldItem =  new ToolItem(toolBar, SWT.PUSH);
		removeFieldItem.setText("Remove custom field");
		removeFieldItem.addSelectionListener(new RemoveCustomFieldListener(this));
		removeFieldItem.setImage(ImageRegistry.get(IconName.FieldRemove));
		// Stays disabled until updateToolbarState finds a custom field first in the selection.
		removeFieldItem.setEnabled(false);

		SwtUtils.addSeparator(toolBar);

		moveUpItem = new ToolItem(toolBar, SWT.PUSH);
		moveUpItem.addSelectionListener(new RefreshSelectionAdapter(this));
		moveUpItem.setImage(ImageRegistry.get(IconName.MoveUp));
		moveUpItem.setEnabled(false);

		moveDownItem = new ToolItem(toolBar, SWT.PUSH);
		moveDownItem.addSelectionListener(new MoveDownToolbarListener(this));
		moveDownItem.setImage(ImageRegistry.get(IconName.MoveDown));
		moveDownItem.setEnabled(false);

		SwtUtils.addSeparator(toolBar);

		selectAllItem = new ToolItem(toolBar, SWT.PUSH);
		selectAllItem.setText("Select all");
		selectAllItem.setImage(ImageRegistry.get(IconName.SelectAll));
		selectAllItem.addSelectionListener(new SelectAllItemListener(this));

		deselectAllItem =  new ToolItem(toolBar, SWT.PUSH);
		deselectAllItem.setText("Deselect all");
		deselectAllItem.setImage(ImageRegistry.get(IconName.DeselectAll));
		deselectAllItem.addSelectionListener(new DeselectAllListener(this));

		Label label = new Label(c, SWT.None);
		label.setText("Sort by:");
		label.setLayoutData(GridDataBuilder.newBuilder().grab(true, false).align(SWT.RIGHT, SWT.CENTER).build());

		sortCombo = (Combo) WidgetFactory2.COMBO.create(c);
		// Entries are the enum constant names; setSortOrder finds the entry again by name, so the
		// two must stay in step.
		for(SortMode mode: SortMode.values()) {
			sortCombo.add(mode.name());
		}

		sortCombo.addSelectionListener(new SortComboListener(this));
	}
	protected abstract CheckboxTreeViewer createTree(Composite treeGroup);

	/**
	 * The spinner sits bottom-centred in a grabbing cell and the button top-centred in another, so
	 * spinner, label and button end up grouped near the vertical middle.
	 */
	private void createScanPanel(Composite treeGroup) {
		this.scanPanel = new Composite(treeGroup, SWT.None);
		scanPanel.setLayout(GridLayoutBuilder.newBuilder().setSpacing(20, 20).setMargins(0, 0).build());
		scanPanel.setLayoutData(GridDataBuilder.newBuilder().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		Composite animationContainer = new Composite(scanPanel, SWT.None);
		animationContainer.setLayout(GridLayoutBuilder.newBuilder().setMargins(0,0).build());
		animationContainer.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).align(SWT.CENTER, SWT.BOTTOM).build());
		spinner = BusyIndicatorFactory.create(animationContainer, SWT.None, AnimationType.Spinner32x32);
		animationContainer.layout();
		scanLabel = new Label(scanPanel, SWT.None);
		scanLabel.setText(scanningMessage);
		scanLabel.setLayoutData(GridDataBuilder.newBuilder().grab(true, false).align(SWT.CENTER, SWT.TOP).build());
		stopScanButton = new Button(scanPanel, SWT.PUSH);
		stopScanButton.setText("Stop scan");
		stopScanButton.addSelectionListener(new StopScanListener(this));
		stopScanButton.setLayoutData(GridDataBuilder.newBuilder().grab(true, true).align(SWT.CENTER, SWT.TOP).build());
	}

	/** Shows the fields chosen before (a unit's stored columns), without scanning the source. */
	public void loadFields(FieldTreeEntry fields) {
		// Goes straight to the subclass refresh; no scan and no check-state propagation happen
		// here.
		refreshField(fields);
		fieldsLoaded = true;
	}

	public void startScan(ScanSettings settings, FieldTreeEntry source) {
		// Same as the three-argument form with no completion callback.
		startScan(settings, source, null);
	}
	
	public void startScan(ScanSettings settings, FieldTreeEntry source, Consumer<Boolean> finallyCallback) {
		// Sources that cannot create a scan make this a silent no-op, leaving the current view as
		// it is.
		if(!(exportSource instanceof ScanExportItem)) {
			return;
		}
		// A rescan replaces the field list, so the "source changed" warning is dropped before
		// starting.
		setWarningVisible(false);
		stackLayout.topControl = scanPanel;
		spinner.startAnimation();
		scanPanel.requestLayout();
		scanLabel.setText(scanningMessage);
		scanLabel.requestLayout();
		Consumer<Throwable> failFunction = th -> {
			t3.utils.widgets.SwtUtils.runOnDisplay(() -> {
				// The panel may be disposed while the scan is still running; touching its widgets
				// then would throw.
				if(container.isDisposed()) {
					return;
				}
				stackLayout.topControl = fieldsPanel;
				stopScanButton.setEnabled(true);
				// An empty RootNode clears the tree so no stale fields stay after a failed scan.
				applyDocument(new RootNode());
				spinner.stop();
				container.layout();
				// For example, a supplier returning 3 gives "Export unit #3 - scan failed".
				String title = "Export unit #" + exportUnitSupplier.get() + " - scan failed";
				String message = th.getMessage();
				// The "Change scan method" action is offered only when the constructor was given
				// one.
				if(changeScanMethodAction != null) {
					NotificationManager.INSTANCE.show(new NotificationData(NotificationType.ERROR, title, message, "Change scan method", changeScanMethodAction));
				} else {
					NotificationManager.INSTANCE.show(new NotificationData(NotificationType.ERROR, title, message));
				}
			});
		};
		// Success path; the untyped callback arguments are cast to RootNode and SchemaField below.
		ResultCallback scanFinishCallback = (documents, fields, results) -> {
			t3.utils.widgets.SwtUtils.runOnDisplay(() -> {
				if(container.isDisposed()) {
					return;
				}
				// The callback brackets the UI update: true before the document is applied, false
				// after the notification is shown.
				if (finallyCallback != null) finallyCallback.accept(true);
				stackLayout.topControl = fieldsPanel;
				stopScanButton.setEnabled(true);
				applyDocument((RootNode) documents);
				// With a prior selection, it is merged into the freshly built root so earlier
				// choices carry over; otherwise every detected field starts ticked.
				if(source != null) {
					rootField.mergeFrom(source);
					refreshField(rootField);
				} else {
					setAllFieldsChecked(true);
				}
				setScanMethod((SchemaField) fields);

				// The scan method is stored before listeners are told, so getScanMethod already
				// returns the new value inside onScanFinished.
				if(onScanFinished != null) {
					onScanFinished.accept((SchemaField) fields);
				}
				spinner.stop();
				container.layout();
				String title = "Export unit #" + exportUnitSupplier.get() + " - scan finished";
				// The count is of leaves only; for example, a root with one object holding two
				// fields reports 2.
				String message = "Your selected scan method detected " + rootField.getLeaves().size()
						+ " fields. Missing fields can be found by changing the scan method, or added through the toolbar.";
				if(changeScanMethodAction != null) {
					NotificationManager.INSTANCE.show(new NotificationData(NotificationType.SUCCESS, title, message, "Change scan method", changeScanMethodAction));
				} else {
					NotificationManager.INSTANCE.show(new NotificationData(NotificationType.SUCCESS, title, message));
				}
				if (finallyCallback != null) finallyCallback.accept(false);
			});
		};
		// The connection is taken from the supplier at scan time, not at construction.
		scanRunner.run(((ScanExportItem)exportSource).createScan(connectionSupplier.get(), settings),
				scanFinishCallback, failFunction);
	}

	/**
	 * Maps the model's three states onto the viewer's two flags; a partially checked entry is
	 * drawn checked and grayed.
	 */
	protected void applyCheckState(FieldTreeEntry element) {
		CheckState state = element.getCheckState();
		switch(state) {
			case CHECKED: fieldTree.setChecked(element, true); fieldTree.setGrayed(element, false); break;
			case PARTIALLY_CHECKED:  {
				fieldTree.setChecked(element, true);
				fieldTree.setGrayed(element, true);
				break;
			}
			case UNCHECKED: fieldTree.setChecked(element, false); fieldTree.setGrayed(element, false); break;
		}
	}

	public void setWarningVisible(boolean yes) {
		sourceChangedPanel.setVisible(yes);
		((GridData)sourceChangedPanel.getLayoutData()).exclude = !yes;
		fieldsPanel.layout();
	}

	/**
	 * The caller sets the element's own state first, as setSelectedChecked does. This method
	 * copies that state to all descendants and then re-derives every ancestor from its children.
	 */
	protected void setSubtreeCheckState(FieldTreeEntry element, CheckState state) {
		// Despite its name, this is true only for CHECKED, and it is passed as the checked flag
		// for the whole viewer subtree.
		boolean grayed = state.equals(CheckState.CHECKED);
		fieldTree.setSubtreeChecked(element, grayed);
		if(state == CheckState.CHECKED) {
			fieldTree.setChecked(element, true);
			fieldTree.setGrayed(element, false);
		}
		// An explicit stack walks the descendants depth-first, updating each child's model state
		// and viewer flags.
		Stack<FieldTreeEntry> nodeStack = new Stack<>();
		nodeStack.add(element);
		//set state of subtree
		while(!nodeStack.isEmpty()) {
			FieldTreeEntry currentElement = nodeStack.pop();
			List<FieldTreeEntry> children = currentElement.getChildren();
			//process children
			for(FieldTreeEntry child: children) {
				nodeStack.add(child);
				child.setCheckState(state);
				applyCheckState(child);
			}
		}
		// The upward pass starts at the direct parent and must follow the downward pass, because
		// it reads the children's updated states.
		nodeStack.push(element.getParent());
		//set state of parent
		while(!nodeStack.isEmpty()) {
			FieldTreeEntry currentElement = nodeStack.pop();
			//bubble up
			int checked = 0;
			int partiallyChecked = 0;
			for(FieldTreeEntry grandchild: (List<FieldTreeEntry>) currentElement.getChildren()) {
				CheckState checkState = grandchild.getCheckState();
				if(checkState == CheckState.CHECKED) {
					checked++;
				} else if(checkState == CheckState.PARTIALLY_CHECKED) {
					partiallyChecked++;
				}
			}
			// For example, with three children: none checked or partial gives UNCHECKED, all three
			// CHECKED gives CHECKED, and two CHECKED plus one UNCHECKED gives PARTIALLY_CHECKED.
			if(checked + partiallyChecked == 0) {
				currentElement.setCheckState(CheckState.UNCHECKED);
			} else if(checked == currentElement.getChildren().size() && partiallyChecked == 0) {
				currentElement.setCheckState(CheckState.CHECKED);
			} else {
				currentElement.setCheckState(CheckState.PARTIALLY_CHECKED);
			}
			//next level of parents
			if(currentElement.getParent() != null) {
				nodeStack.push(currentElement.getParent());
			}
			applyCheckState(currentElement);
		}
		fieldTree.getTree().redraw();
	}

	private void bindKeyboardShortcuts(CheckboxTreeViewer fieldTree) {
		final ShortcutTable shortcuts = new ShortcutTable();
		// MOD1 is Ctrl on Windows and Linux and Command on macOS; MOD1+MOD2+F adds a custom field,
		// matching the context menu entry.
		shortcuts.createForAccelerator(SWT.MOD1 | SWT.MOD2, 'f').bindRunnable(()-> onAddCustomField());
		shortcuts.createForAccelerator(SWT.MOD1, 't').bindRunnable(()-> setSelectedChecked(true));
		shortcuts.createForAccelerator(SWT.MOD1, 'u').bindRunnable(()-> setSelectedChecked(false));
		// Selects only the root's direct children, not nested fields.
		shortcuts.createForAccelerator(SWT.MOD1, 'a').bindRunnable(()-> fieldTree.setSelection(
				new StructuredSelection(rootField.getChildren())));
		shortcuts.createForKeyCode(SWT.DEL).bindRunnable(()-> onRemoveCustomField());
		// MOD1+F only moves focus to the filter box when it does not already have it.
		shortcuts.createForAccelerator(SWT.MOD1, 'f').bindRunnable(()-> {
			if(!SwtUtils.isFocused(filterText)) filterText.setFocus();
		});

		fieldTree.getTree().addKeyListener(new ShortcutKeyListener(this, shortcuts));
	}

	public boolean tryClearFilter() {
		// Returns false, and does nothing, when the filter box has focus or holds no value;
		// otherwise it clears the filter, refreshes the tree, focuses it and returns true.
		if(SwtUtils.isFocused(filterText) || !filterText.getFilterValue().isPresent()) return false;

		filterText.clearFilter();
		fieldTree.refresh();
		fieldTree.getTree().setFocus();
		return true;
	}

	/**
	 * First clears the mark on every entry and collects matches, then marks each match and all of
	 * its ancestors. Finally it reapplies check flags from the model, because the viewer is
	 * refreshed.
	 */
	private void filterFields() {
		filterActive = !filterText.getTextWidget().getText().isEmpty();
		String query = filterText.getTextWidget().getText();

		Stack<FieldTreeEntry> stack = new Stack<>();
		// The filter can be typed into before any scan or load has set a root.
		if(rootField == null) return;
		stack.addAll(rootField.getChildren());

		// collect fields that match the filter
		final List<FieldTreeEntry> matchedNodes = new ArrayList<>();
		while(!stack.empty()) {
			final FieldTreeEntry element = stack.pop();
			element.setMarked(false);
			if(element.hasChildren()) stack.addAll(element.getChildren());
			// String.contains is case-sensitive; for example, "id" matches "user_id" but not "ID".
			if(filterActive && element.getFieldName().contains(query)) {
				matchedNodes.add(element);
			}
		}

		// mark matched fields and all of their ancestors
		if(filterActive) {
			for (FieldTreeEntry node : matchedNodes) {
				node.setMarked(true);
				FieldTreeEntry parent = node.getParent();
				// Ancestors are marked too; for example, a match on a nested "city" also marks its
				// parent "address" and every entry above it.
				while (parent != null) {
					parent.setMarked(true);
					parent = parent.getParent();
				}
			}
		}

		//restore state in tree
		List<FieldTreeEntry> all = rootField.getAllDescendants();
		// Check and grayed flags are reapplied from each entry's CheckState after the refresh so
		// the viewer matches the model.
		fieldTree.refresh();
		for(FieldTreeEntry entry: all) {
			applyCheckState(entry);
		}
		fieldTree.expandAll();
		fieldTree.getTree().redraw();
	}


	protected void setScanMethod(SchemaField fields) {
		scanMethod = fields;
	}

	public SchemaField getScanMethod() {
		return scanMethod;
	}

	/**
	 * Each selected entry is updated and propagated in turn, so ancestors are recomputed once per
	 * selected entry.
	 */
	protected void setSelectedChecked(boolean checked) {
		Iterator<FieldTreeEntry> it = getSelection().iterator();
		while(it.hasNext()) {
			FieldTreeEntry fte = it.next();
			fte.setCheckState(checked ? CheckState.CHECKED : CheckState.UNCHECKED);
			setSubtreeCheckState(fte, fte.getCheckState());
		}
	}

	protected abstract void onAddCustomField();
	protected abstract void onRemoveCustomField();

	/**
	 * Returns the parent shared by the selected entries, or null when the selection is empty or
	 * the entries cannot be treated as siblings. In that last case it also shows an error dialog.
	 * Each entry's parent is checked with accepts against the parent found so far, and that check
	 * can only reject once a parent has been found.
	 */
	private FieldTreeEntry findCommonParent(IStructuredSelection sel){
		if(sel.isEmpty()) {
			return null;
		}
		Iterator<FieldTreeEntry> it = sel.iterator();
		FieldTreeEntry result = null;
		while(it.hasNext()) {
			FieldTreeEntry entry = it.next();
			FieldTreeEntry parent = entry.getParent();
			if(parent == null) {
				if(result != null) {
					DialogUtils.showError(addFieldItem.getParent().getShell(), "",
							"FIXME: can't move siblings, needs proper handling");
					result = null;
					break;
				}
			} else if(!parent.accepts(result) && result != null) {
				DialogUtils.showError(addFieldItem.getParent().getShell(), "",
						"FIXME: can't move siblings, needs proper handling");
				result = null;
				break;
			}
			result = parent;
		}
		return result;
	}

	/**
	 * Swaps each selected entry with its predecessor, in selection order. For example, children
	 * [a,b,c,d] with b and c selected become [b,a,c,d] and then [b,c,a,d].
	 */
	protected void moveSelectionUp() {
		IStructuredSelection selection = fieldTree.getStructuredSelection();
		if(selection.isEmpty()) {
			return;
		}
		FieldTreeEntry first = (FieldTreeEntry) selection.getFirstElement();

		FieldTreeEntry parent = findCommonParent(selection);
		if(parent == null) {
			return;
		}
		List children = parent.getChildren();
		int index = children.indexOf(first);
		// An index of 0 means the first entry is already at the top; -1 means it is not among the
		// parent's children. Either way nothing moves.
		if(index <= 0) return;
		for(FieldTreeEntry element: (List<FieldTreeEntry>)selection.toList()) {
			int idx = children.indexOf(element);
			Collections.swap(children, idx, idx-1);
		}
		refreshToolbar();
		refreshField(rootField);
	}

	/**
	 * Works like moveSelectionUp but walks the selection backwards so the lowest entry moves
	 * first. For example, [a,b,c,d] with b and c selected becomes [a,b,d,c] and then [a,d,b,c].
	 */
	protected void moveSelectionDown() {
		IStructuredSelection selection = fieldTree.getStructuredSelection();
		if(selection.isEmpty()) {
			return;
		}
		FieldTreeEntry first = (FieldTreeEntry) selection.getFirstElement();
		FieldTreeEntry parent = findCommonParent(selection);
		if(parent == null) {
			return;
		}
		List children = parent.getChildren();
		int index = children.indexOf(first);
		// Nothing moves if the first selected entry is last or if the last child is part of the
		// selection.
		if(index >= children.size() - 1 || selection.toList().contains(children.get(children.size() - 1))) return;
		ListIterator<FieldTreeEntry> it = selection.toList().listIterator(selection.size());
		while(it.hasPrevious()) {
			FieldTreeEntry element = it.previous();
			int idx = children.indexOf(element);
			Collections.swap(children, idx, idx + 1);
		}
		refreshToolbar();
		refreshField(rootField);
	}

	/**
	 * Searches the tree by identity, breadth-first, because pop takes from the head and addAll
	 * appends to the tail. It returns docNode's children, or the given list unchanged when docNode
	 * is not found.
	 */
	private List findChildrenOf(DocNode docNode, List children) {
		List result = children;
		Deque<DocNode> stack = new ArrayDeque<>(result);
		while(!stack.isEmpty()) {
			DocNode element = stack.pop();
			if(element == docNode) {
				result = element.getChildren();
				break;
			}
			if(element.isContainer()) {
				stack.addAll(element.getChildren());
			}
		}
		return result;
	}

	/**
	 * Derives the toolbar state from the first selected entry and the selection size. The first
	 * selected entry must have a parent.
	 */
	protected void updateToolbarState() {
		IStructuredSelection selection = fieldTree.getStructuredSelection();
		if(selection.isEmpty()) {
			removeFieldItem.setEnabled(false);
			addFieldItem.setEnabled(true);
			moveUpItem.setEnabled(false);
			moveDownItem.setEnabled(false);
		} else {
			FieldTreeEntry firstSelected = (FieldTreeEntry) selection.getFirstElement();
			List children = firstSelected.getParent().getChildren();
			int index = children.indexOf(firstSelected);
			moveUpItem.setEnabled(index > 0);
			// For example, with five siblings and two entries selected from index 3, 3+2 is not
			// below 5, so move down is disabled.
			moveDownItem.setEnabled(index + selection.size() < children.size());
			// Adding a custom field is allowed with no selection or a single one.
			addFieldItem.setEnabled(selection.size() <= 1);
			removeFieldItem.setEnabled(firstSelected.customField);
		}
	}

	protected void refreshToolbar() {
		updateToolbarState();
		fieldTree.getTree().redraw();
	}

	protected void setAllFieldsChecked(boolean checked) {
		CheckState state = checked ? CheckState.CHECKED : CheckState.UNCHECKED;
		// The viewer is refreshed before every entry is set, so checked flags are applied to a
		// current item set. The fields-changed callback then runs, and must therefore be non-null.
		fieldTree.refresh();
		List<FieldTreeEntry> entries = rootField.getAllDescendants();
		for(FieldTreeEntry entry: entries) {
			entry.setCheckState(state);
			fieldTree.setChecked(entry, checked);
			fieldTree.setGrayed(entry, false);
		}
		fieldTree.getTree().redraw();
		onFieldsChanged.accept(rootField);
	}

	/**
	 * Returns true only when every selected entry is a custom field, and also when the selection
	 * is empty.
	 */
	protected boolean allSelectedChecked() {
		boolean hasOnlyCustomFields = true;
		Iterator<FieldTreeEntry> it = getSelection().iterator();
		while(it.hasNext()) {
			FieldTreeEntry fte = it.next();
			if(!fte.isCustomField()) {
				hasOnlyCustomFields = false;
				break;
			}
		}
		return hasOnlyCustomFields;
	}

	protected void setSortOrder(SortMode sortMode) {
		applySort(sortMode);
		// indexOf gives -1 for an unknown name, and Combo.select ignores out-of-range indices, so
		// the combo then keeps its previous entry.
		sortCombo.select(sortCombo.indexOf(sortMode.name()));
	}

	public void setExportSource(ExportItem exportSource) {
		// Takes effect on the next startScan; a source that is not a ScanExportItem makes that
		// call a no-op.
		this.exportSource = exportSource;
	}

	protected abstract void applySort(SortMode mode);
	protected abstract void applyDocument(RootNode document);
	protected abstract void refreshField(FieldTreeEntry element);
	/**
	 * Public entry point for outside changes to a field, redrawing it through the subclass
	 * refresh.
	 */
	public void onFieldChanged(FieldTreeEntry field) {
		refreshField(field);
	}

}
