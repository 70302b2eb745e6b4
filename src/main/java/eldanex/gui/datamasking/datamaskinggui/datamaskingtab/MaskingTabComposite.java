/*
 * Builds the data masking tab as a vertical split. The top 70% holds a labelled toolbar and
 * mapping tree, and the bottom 30% holds Exception Logs and History viewers in tabs. The panel
 * listens to its MaskingUnit for its whole lifetime. Toolbar and tree edits go through an edit
 * history created for this panel, whose change listener drives Undo and Redo. Unit events either
 * sync the Find toggle or refresh the tree. runWithSelection runs a task and then writes the
 * unit's primary log into the History viewer.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.EnumSet;

import t3.history.HistoryFactory;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.code.CodeLanguage;
import t3.utils.editor.code.CodeEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SplitPane;
import t3.utils.widgets.ControlTabFolder;
import t3.utils.widgets.WidgetFactory2;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogWriter;

/**
 * The user interface of the <i>Data Masking</i> function.
 */
public class MaskingTabComposite extends Composite implements ControlledPanel, SelectionProvider, ItemProvider {
	/**
	 * Unit whose config the tree shows. This panel is registered as its listener from construction
	 * until disposal.
	 */
	final MaskingUnit configs;
	/**
	 * Edit history shared by the toolbar listeners and the tree bindings, so their actions all
	 * land in one undo sequence.
	 */
	final EditHistory undoManager;
	/**
	 * Assigned in buildMappingTree, which runs at the end of the constructor.
	 */
	MappingTreeViewer mappingTree;
	/**
	 * Every toolbar item starts disabled except Find. ButtonStateListener, attached to the tree
	 * selection, is handed this panel.
	 */
	ToolItem editButton;
	ToolItem removeButton;
	ToolItem addChildButton;
	ToolItem addSiblingButton;
	ToolItem moveUpButton;
	ToolItem moveDownButton;
	private ToolItem findButton;
	/**
	 * Lists every FieldFilter description in declaration order, so an entry's index equals the
	 * filter's ordinal.
	 */
	Combo typeCombo;
	private CodeEditor historyViewer;
	private CodeEditor exceptionLogViewer;
	/**
	 * Copy taken by saveSelection. It stays null until the first save.
	 */
	private MaskingConfig savedSelection;

	public MaskingTabComposite(Composite parent, MaskingUnit configs) {
		super(parent, SWT.NONE);
		this.configs = configs;
		// The listener is added before any widget exists and is removed again by the dispose
		// listener below.
		configs.addListener(this);
		// Created before buildLayout because the toolbar and tree bindings attach to it while the
		// layout is built.
		undoManager = HistoryFactory.create(this);
		addDisposeListener(e -> configs.removeListener(this));
		buildLayout();
	}

	private void buildLayout() {
		// Margins of 3 on the left and right and a vertical gap of 5 between rows.
		setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(3, 3, 0, 0).spacing(0, 5).create());
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		SplitPane splitPane = new SplitPane(this, SWT.VERTICAL);
		splitPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		Composite mappingTreePanel = new Composite(splitPane, SWT.NONE);
		mappingTreePanel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		buildMappingTree(mappingTreePanel);
		buildBottomPanes(splitPane);
		// The weights follow child order: the tree panel gets 70 and the bottom panel 30.
		splitPane.setWeights(new int[]{70, 30});
	}

	private void buildBottomPanes(SplitPane splitPane) {
		Composite bottomPanel = new Composite(splitPane, SWT.NONE);
		bottomPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		bottomPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).create());
		ControlTabFolder tabFolder = new ControlTabFolder(bottomPanel, true);
		tabFolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// Tabs appear in the order added, so Exception Logs comes first.
		tabFolder.addTab("Exception Logs", buildExceptionLogTab(tabFolder));
		tabFolder.addTab("History", buildHistoryTab(tabFolder));
	}

	private Composite buildHistoryTab(ControlTabFolder tabFolder) {
		Composite historyPane = new Composite(tabFolder, SWT.NONE);
		historyPane.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		historyPane.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).create());
		historyViewer = new CodeEditor(historyPane, SWT.BORDER, CodeLanguage.NO_LANGUAGE, 5);
		historyViewer.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).create());
		historyViewer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		return historyPane;
	}

	private Composite buildExceptionLogTab(Composite tabFolder) {
		Composite exceptionLogPane = new Composite(tabFolder, SWT.NONE);
		exceptionLogPane.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		exceptionLogPane.setLayout(GridLayoutBuilder.swtDefaults().equalWidth(false).margins(0, 0).extendedMargins(0, 0, 0, 0).spacing(0, 0).create());
		exceptionLogViewer = new CodeEditor(exceptionLogPane, SWT.BORDER, CodeLanguage.NO_LANGUAGE, 5);
		exceptionLogViewer.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).spacing(0, 0).create());
		exceptionLogViewer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		return exceptionLogPane;
	}

	private void buildMappingTree(Composite mappingTreePanel) {
		Label label = new Label(mappingTreePanel, SWT.NONE);
		label.setText("Mapping Tree");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// Built before the split pane so the grid places the toolbar between the label and the
		// tree.
		this.buildToolbar(mappingTreePanel);
		SplitPane splitPane = new SplitPane(mappingTreePanel, SWT.VERTICAL);
		splitPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		mappingTree = new MappingTreeViewer(splitPane, this);
		mappingTree.getViewer().addSelectionChangedListener(new ButtonStateListener(this));
		// All three bindings share this panel's history, so tree actions, in-place edits and
		// context-menu commands are recorded together.
		TreeActionBinder.attachTreeActions(undoManager, mappingTree);
		TreeActionBinder.attachTreeEditing(undoManager, mappingTree);
		TreeActionBinder.attachTreeMenu(undoManager, mappingTree);
		// The input is a one-element array wrapping the current config. With no config the tree
		// keeps no input until onEvent supplies one.
		MaskingConfig selection = configs.getConfig();
		if (selection != null) {
			mappingTree.getViewer().setInput(new MaskingConfig[]{selection});
		}
	}

	private void buildToolbar(Composite mappingTreePanel) {
		Composite toolbarPane = new Composite(mappingTreePanel, SWT.NONE);
		toolbarPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		toolbarPane.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).spacing(0, 0).create());

		Composite leftPane = new Composite(toolbarPane, SWT.NONE);
		leftPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		leftPane.setLayout(GridLayoutBuilder.fillDefaults().spacing(0, 0).create());
		ToolBar toolbar = (ToolBar)WidgetFactory2.TOOLBAR.create(leftPane);
		toolbar.setLayoutData(GridDataBuilder.fillDefaults().create());
		toolbar.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).create());

		this.editButton = new ToolItem(toolbar, SWT.BORDER);
		this.editButton.setImage(ImageRegistry.getImage(IconName.Edit));
		this.editButton.setText("Edit mask");
		this.editButton.setToolTipText("Edit field to data masking method mapping");
		this.editButton.addSelectionListener(new EditMaskSelectionListener(this));
		this.editButton.setEnabled(false);

		this.removeButton = new ToolItem(toolbar, SWT.BORDER);
		this.removeButton.setImage(ImageRegistry.getImage(IconName.Delete));
		this.removeButton.setText("Remove mask");
		this.removeButton.setToolTipText("Remove selected mask from configuration");
		this.removeButton.addSelectionListener(new RemoveMaskListener(this));
		this.removeButton.setEnabled(false);

		this.addChildButton = new ToolItem(toolbar, SWT.BORDER);
		this.addChildButton.setImage(ImageRegistry.getImage(IconName.AddChildMapping));
		this.addChildButton.setText("Add child");
		this.addChildButton.setToolTipText("Add child to the selected field");
		this.addChildButton.addSelectionListener(new AddChildSelectionListener(this));
		this.addChildButton.setEnabled(false);

		this.addSiblingButton = new ToolItem(toolbar, SWT.BORDER);
		this.addSiblingButton.setImage(ImageRegistry.getImage(IconName.AddSiblingMapping));
		this.addSiblingButton.setText("Add sibling");
		this.addSiblingButton.setToolTipText("Add sibling to the selected field");
		this.addSiblingButton.addSelectionListener(new AddSiblingListener(this));
		this.addSiblingButton.setEnabled(false);

		new ToolItem(toolbar, SWT.SEPARATOR);

		this.moveUpButton = new ToolItem(toolbar, SWT.BORDER);
		this.moveUpButton.setImage(ImageRegistry.getImage(IconName.MoveUp));
		this.moveUpButton.setToolTipText("Move selected mask up");
		this.moveUpButton.addSelectionListener(new EditSelectionListener(this));
		this.moveUpButton.setEnabled(false);
		
		this.moveDownButton = new ToolItem(toolbar, SWT.BORDER);
		this.moveDownButton.setImage(ImageRegistry.getImage(IconName.MoveDown));
		this.moveDownButton.setToolTipText("Move selected mask down");
		this.moveDownButton.addSelectionListener(new RemoveSelectionListener(this));
		this.moveDownButton.setEnabled(false);

		new ToolItem(toolbar, SWT.SEPARATOR);

		ToolItem undoButton = new ToolItem(toolbar, SWT.BORDER);
		undoButton.setImage(ImageRegistry.getImage(IconName.Undo));
		undoButton.setText("Undo");
		undoButton.setToolTipText("Undo");
		undoButton.addSelectionListener(new UndoListener(this));
		// Undo and Redo start disabled. The history listener below is the only code here that
		// changes them, reading canUndo and canRedo on each notification.
		undoButton.setEnabled(false);

		ToolItem redoButton = new ToolItem(toolbar, SWT.BORDER);
		redoButton.setImage(ImageRegistry.getImage(IconName.Redo));
		redoButton.setText("Redo");
		redoButton.setToolTipText("Redo");
		redoButton.addSelectionListener(new RedoListener(this));
		redoButton.setEnabled(false);
		undoManager.addListener(history -> {
			boolean undoButtonApplicable = history.canUndo();
			undoButton.setEnabled(undoButtonApplicable);
			boolean redoButtonApplicable = history.canRedo();
			redoButton.setEnabled(redoButtonApplicable);
		});

		// Placed in the second column of toolbarPane and right-aligned, apart from the tool items.
		this.typeCombo = (Combo)WidgetFactory2.COMBO.create(toolbarPane);
		typeCombo.setLayout(GridLayoutBuilder.swtDefaults().create());
		typeCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.END, SWT.CENTER).grab(true, false).create());
		typeCombo.setItems(EnumSet.allOf(FieldFilter.class).stream().map(FieldFilter::getDescription).toArray(String[]::new));
		MaskingConfig selectedNode = configs.getConfig();
		if (selectedNode != null) {
			// Selecting by ordinal works because the items were added in enum declaration order.
			typeCombo.select(selectedNode.getFieldFilter().ordinal());
		}
		// The listener captures the config read at build time, which may be null, and does not
		// read it again later.
		typeCombo.addSelectionListener(new FieldFilterListener(this, selectedNode));

		// A check-style item left enabled, whose checked state onEvent keeps in step with the find
		// bar.
		this.findButton = new ToolItem(toolbar, SWT.BORDER | SWT.CHECK);
		this.findButton.setImage(ImageRegistry.getImage(IconName.Search));
		this.findButton.setText("Find");
		this.findButton.addSelectionListener(new FindSelectionListener(this));
	}

	public void saveSelection() {
		// Does nothing when the unit has no config, leaving any earlier snapshot in place.
		if (configs.getConfig() != null) {
			savedSelection = configs.getConfig().copy();
		}
	}

	public void restoreSelection() {
		// Does nothing until a selection has been saved. The saved copy is kept, and each restore
		// sets a fresh copy of it.
		if (savedSelection != null) {
			configs.setConfig(savedSelection.copy());
		}
	}

	public CodeEditor getExceptionLogViewer() {
		return exceptionLogViewer;
	}

	@Override
	public MappingTreeViewer getMappingTree() {
		return this.mappingTree;
	}

	@Override
	public void runWithSelection(Runnable task) {
		task.run();
		LogWriter.write(configs.getLogChannels().getPrimaryLog(), this.historyViewer, true);
	}

	@Override
	public void onEvent(Object target) {
		// A table target only syncs the Find toggle. Any other target refreshes the whole mapping
		// tree; fields that arrive after the tree was built empty (a preview still loading) become
		// its input.
		if (target instanceof MappingTreeFindBar) {
			MappingTreeFindBar hostPanel = (MappingTreeFindBar)target;
			// Only mirrors the find bar's state; user clicks on the toggle go to
			// FindSelectionListener.
			this.findButton.setSelection(hostPanel.isFindSelected());
		} else if (mappingTree.getViewer().getInput() == null && configs.getConfig() != null) {
			mappingTree.setSelectedConfig(configs.getConfig());
		} else {
			mappingTree.getViewer().refresh();
		}
	}

	@Override
	public MaskingUnit getConfigs() {
		return configs;
	}
}
