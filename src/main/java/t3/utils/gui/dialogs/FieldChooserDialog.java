/*
 * Dialog for building an ordered list of fields. The left tree shows the children of a RootNode,
 * the right tree shows chosenFields, and a text box adds fields typed by hand. Every add, remove
 * and move edits chosenFields first and then sets that same list again as the chosen viewer's
 * input, so the tree is rebuilt from it. initializeValues dereferences both viewers, so it only
 * works after createDialogArea has built them. setFieldNames can preload names, and
 * getChosenFields returns the live list afterwards. Nothing filters duplicates, so adding the same
 * node twice lists it twice.
 */
package t3.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.docsview.DocumentTreeContentProvider;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import app.utils.gui.PopupShells;
import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class FieldChooserDialog extends BaseDialog
{
	/**
	 * The one list behind the chosen tree; its order is the display order, and getChosenFields
	 * returns this same instance rather than a copy.
	 */
	protected List<DocNode> chosenFields = new ArrayList<>();
	/**
	 * May be null: initializeValues allows that, but addFromDocument, addAllDiscovered and
	 * setDocument (once the tree exists) dereference it.
	 */
	protected RootNode fieldSource;
	
	protected Text manualFieldText;
	protected Label discoveredLabel;
	/**
	 * Stays null until createDiscoveredPane runs, which is how setDocument tells whether the
	 * widgets exist yet.
	 */
	protected Tree discoveredTree = null;
	protected TreeViewer discoveredViewer = null;
	protected Tree chosenTree;
	protected TreeViewer chosenViewer;
	
	public FieldChooserDialog(Shell parentShell, RootNode fieldSource)
	{
		super(parentShell);
		setDialogTitle("Choose Fields");
		
		this.fieldSource = fieldSource;
	}

	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite panel = (Composite)super.createDialogArea(parent);
		// Two-column grid with a 600x300 size hint; GridLayout places children in creation order,
		// so the call order below fixes the rows: labels, then the two panes side by side, then
		// manual entry.
		panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(600, 300).grab(true, true).build());
		panel.setLayout(GridLayoutBuilder.create().columns(2).margins(10,  10).build());

		createLabels(panel);
		createDiscoveredPane(panel);
		createChosenPane(panel);
		createManualEntry(panel);
		
		return panel;
	}

	
	protected void createLabels(Composite shell)
	{
		discoveredLabel = new Label(shell, SWT.NONE);
		discoveredLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		discoveredLabel.setText("Discovered Fields:");

		Label chosenLabel = new Label(shell, SWT.NONE);
		chosenLabel.setText("Chosen Fields:");
	}
		
	
	protected Composite createDiscoveredPane(Composite shell)
	{
		Composite discoveredPanel = new Composite(shell, SWT.NONE);
		discoveredPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// Two columns: the tree panel on the left and a narrow column of add buttons on the right.
		discoveredPanel.setLayout(PopupShells.createZeroMarginLayout(2));
		
		Composite treePanel1 = new Composite(discoveredPanel, SWT.NONE);
		treePanel1.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		discoveredTree = WidgetFactory2.TREE.create(treePanel1);

		TreeColumn discoveredColumn0 = new TreeColumn(discoveredTree, SWT.NONE);
		discoveredColumn0.setText("Fields");
		
		TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
		// The only column gets weight 20; with no other column to share, it takes the whole width
		// of treePanel1.
		treeColumnLayout.setColumnData(discoveredColumn0, new ColumnWeightData(20));
		treePanel1.setLayout(treeColumnLayout);
		
		discoveredViewer = new TreeViewer(discoveredTree);		
		TreeViewerColumn column0 = new TreeViewerColumn(discoveredViewer, discoveredColumn0);
		DocumentTreeContentProvider provider = new DocumentTreeContentProvider();
		provider.setFlat(true);
		discoveredViewer.setContentProvider(provider);
		column0.setLabelProvider(new DocumentNameLabelProvider(this));
		
		// Keys accepted by letterKeyMatcher add the selected discovered nodes, and the select-all
		// command selects every row of this tree.
		ShortcutTable shortcutTable = new ShortcutTable();
		shortcutTable.create(ShortcutBinder.letterKeyMatcher())
				.bindRunnable(this::addDiscoveredSelection);
		shortcutTable.createForBinding(CommandId.GENERAL_SELECT_ALL)
				.bindRunnable(discoveredTree::selectAll);
		
		ShortcutListeners.attach(discoveredTree, shortcutTable);
		// A double-click adds the selection as well, through the same addDiscoveredSelection.
		discoveredTree.addMouseListener(new FieldChooserMouseListener  (this));		
		discoveredTree.setFocus();
		
		Composite discoveredButtonPanel = new Composite(discoveredPanel, SWT.NONE);
		discoveredButtonPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, true).build());
		discoveredButtonPanel.setLayout(PopupShells.createZeroMarginLayout(1));
		
		Button addFieldButton = new Button(discoveredButtonPanel, SWT.PUSH);
		addFieldButton.setText(" > ");
		addFieldButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).grab(false, false).build());
		// " > " adds only the selected rows, while ">>" goes through FieldMenuSelectionAdapter,
		// which gets this dialog, the button panel and the button.
		addFieldButton.addSelectionListener(new AddSelectedListener(this));
		
		Button addFieldsButton = new Button(discoveredButtonPanel, SWT.PUSH);
		addFieldsButton.setText(">>");
		addFieldsButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(false, false).build());
		addFieldsButton.addSelectionListener(new FieldMenuSelectionAdapter(this, discoveredButtonPanel, addFieldsButton));
		
		return discoveredPanel;
	}
	
	
	protected Composite createChosenPane(Composite shell)
	{
		Composite chosenPanel = new Composite(shell, SWT.NONE);
		chosenPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		chosenPanel.setLayout(GridLayoutBuilder.create().columns(2).build());
		
		Composite treePanel2 = new Composite(chosenPanel, SWT.NONE);
		// Spanning three rows lets the up, remove and down buttons stack in the second column
		// beside the tree.
		treePanel2.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 3).grab(true, true).build());
		chosenTree = WidgetFactory2.TREE.create(treePanel2);
		
		ShortcutTable shortcutTable = new ShortcutTable();
		// The remove command runs removeSelected, the same method as the remove button.
		shortcutTable.createForBinding(CommandId.GENERAL_REMOVE_ITEM).bindRunnable(this::removeSelected);
		shortcutTable.createForBinding(CommandId.GENERAL_SELECT_ALL).bindRunnable(chosenTree::selectAll);
		ShortcutListeners.attach(chosenTree, shortcutTable);

		TreeColumn column = new TreeColumn(chosenTree, SWT.NONE);
		column.setText("Field");
		
		TreeColumnLayout specColumnLayout2 = new TreeColumnLayout();
		specColumnLayout2.setColumnData(column, new ColumnWeightData(20));
		treePanel2.setLayout(specColumnLayout2);
		
		chosenViewer = new TreeViewer(chosenTree);
		new TreeViewerColumn(chosenViewer, column);
		chosenViewer.setLabelProvider(new ChosenLabelProvider(this));
		chosenViewer.setContentProvider(new ChosenContentProvider(this));
				
		Button moveUpButton = new Button(chosenPanel, SWT.PUSH);
		moveUpButton.setText("\u2191");
		// Up aligns to the bottom of its grabbing cell and down to the top of its cell, so the
		// three buttons cluster around the centred remove button.
		moveUpButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).grab(false, true).build());
		moveUpButton.addSelectionListener(new MoveUpListener(this));
		
		Button removeFieldsButton = new Button(chosenPanel, SWT.PUSH);
		removeFieldsButton.setText(" \u2715 ");
		removeFieldsButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		removeFieldsButton.addSelectionListener(new RemoveSelectionListener(this));
		
		Button moveDownButton = new Button(chosenPanel, SWT.PUSH);
		moveDownButton.setText("\u2193");
		moveDownButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(false, true).build());
		moveDownButton.addSelectionListener(new MoveDownListener (this));
		
		return treePanel2;
	}
	
	
	private void createManualEntry(Composite parentPanel)
	{
		Composite shell3 = new Composite(parentPanel, SWT.NONE);
		shell3.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).build());
		// Three columns hold the label, the text box and the Add button; the 16-pixel top margin
		// separates this row from the trees.
		shell3.setLayout(GridLayoutBuilder.create().columns(3).extendedMargins(0, 0, 16, 0).margins(0,  0).build());
		
		new Label(shell3, SWT.NONE).setText("Add a field manually: ");
		manualFieldText = WidgetFactory2.TEXT.create(shell3);
		manualFieldText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		ShortcutTable shortcutTable = new ShortcutTable();
		// The text is cleared after every match, even when addManualField ignored blank input.
		shortcutTable.create(ShortcutBinder.letterKeyMatcher())
				.bindRunnable(() -> { addManualField(); manualFieldText.setText(""); });
		
		manualFieldText.addKeyListener(ShortcutListeners.keyListener(shortcutTable));
		Button addFieldButton = new Button(shell3, SWT.PUSH);
		addFieldButton.setText("Add");
		addFieldButton.addSelectionListener(new AddFieldListener(this));		
	}

	
	@Override
	protected void initializeValues()
	{
		// A null source gives the discovered viewer a null input instead of dereferencing
		// fieldSource.
		discoveredViewer.setInput(fieldSource == null ? null : fieldSource.getChildren());
		chosenViewer.setInput(chosenFields);
		// refresh(true) also updates labels of existing rows, not only structure.
		chosenViewer.refresh(true);
		discoveredViewer.refresh(true);
	}

	
	final void addManualField()
	{
		// Whitespace-only text is ignored, but other text is kept untrimmed: " id " becomes a
		// field named with its spaces.
		if (manualFieldText.getText().trim().isEmpty()) {
			return;
		}
		
		// Manual entries have no document node behind them, so their type is FieldType.UNKNOWN.
		DocNode newField = new DocNode(manualFieldText.getText(), FieldType.UNKNOWN);
		
		chosenFields.add(newField);
		chosenViewer.setInput(chosenFields);
		// The reveal flag true scrolls the chosen tree so the new row is visible and selected.
		chosenViewer.setSelection(new StructuredSelection(newField), true);
	}

	
	final void addDiscoveredSelection()
	{
		TreeItem[] selectedItems = discoveredTree.getSelection();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}

		// No check for nodes already chosen: picking one twice adds a second copy. Rows whose data
		// is not a DocNode are skipped.
		for (TreeItem item : selectedItems) {
			// Only DocNode nodes are added; other tree nodes are skipped.
			if (item.getData() instanceof DocNode) {
				chosenFields.add((DocNode) item.getData());
			}
		}
		
		chosenViewer.setInput(chosenFields);
		chosenViewer.refresh(true);
	}
	
	
	/**
	 * Unlike initializeValues, this requires a non-null fieldSource.
	 */
	final void addFromDocument(boolean allTables)
	{
		// Appends every field that getFields returns for the flag after the existing entries;
		// existing entries are neither replaced nor deduplicated.
		List<DocNode> fields = fieldSource.getFields(allTables);
		for (DocNode field : fields) {
			chosenFields.add(field);
		}
		
		chosenViewer.setInput(chosenFields);
	}
	
	
	final void addAllDiscovered()
	{
		// Same as addFromDocument(true): every field from getFields(true) is appended.
		List<DocNode> fields = fieldSource.getFields(true);
		for (DocNode field : fields) {
			chosenFields.add(field);
		}
		
		chosenViewer.setInput(chosenFields);
	}
	
	
	final void removeSelected()
	{
		TreeItem[] selectedItems = chosenTree.getSelection();
		
		for (TreeItem item : selectedItems) {
			// List.remove(Object) drops the first element equal to the row's data, so one selected
			// row removes one occurrence.
			chosenFields.remove(item.getData());
		}
		
		chosenViewer.setInput(chosenFields);
	}
	
	
	/**
	 * Returns the list position of the first selected row by identity (==), or -1 with no
	 * selection or no match. With multiple rows selected only the first counts, and if a node is
	 * listed twice the earlier position wins.
	 */
	private int selectedChosenIndex()
	{
		TreeItem[] selectedItems = chosenTree.getSelection();
		if (selectedItems == null || selectedItems.length == 0) {
			return -1;
		}
		
		DocNode selectedField = (DocNode)selectedItems[0].getData();
		
		for (int i = 0; i < chosenFields.size(); i++) {
			if (chosenFields.get(i) == selectedField) {
				return i;
			}
		}
		
		return -1;
	}
	
	
	final void moveSelectedUp()
	{
		int selectedIndex = selectedChosenIndex();
		if (selectedIndex < 0) {
			return;
		}
		
		// The first row cannot move higher, so it is left in place.
		if (selectedIndex == 0) {
			return;
		}
		
		DocNode field = chosenFields.get(selectedIndex);
		chosenFields.remove(selectedIndex);
		// Example: [a, b, c] with b at 1 becomes [a, c] after the remove, then [b, a, c] after
		// inserting at 0.
		chosenFields.add(selectedIndex - 1, field);
		chosenViewer.setInput(chosenFields);
	}
	
	
	final void moveSelectedDown()
	{
		int selectedIndex = selectedChosenIndex();
		if (selectedIndex < 0) {
			return;
		}
		
		// The last row stays put: with three fields, index 2 is not moved.
		if (selectedIndex == chosenFields.size() - 1) {
			return;
		}
		
		DocNode field = chosenFields.get(selectedIndex);
		chosenFields.remove(selectedIndex);
		// Example: [a, b, c] with a at 0 becomes [b, c], then inserting at 1 gives [b, a, c].
		chosenFields.add(selectedIndex + 1, field);
		chosenViewer.setInput(chosenFields);
	}
	
	
	public void setFieldNames(List<String> fieldNames)
	{
		// Clears in place, so the instance held by the viewer and by getChosenFields stays the
		// same; each name becomes an UNKNOWN-typed node.
		chosenFields.clear();
		// The viewer is not updated here; the tree shows the new names only once something sets
		// the input again, such as initializeValues.
		for (String fieldName : fieldNames) {
			DocNode field = new DocNode (fieldName, FieldType.UNKNOWN);
			chosenFields.add(field);
		}
	}
	
	
	public void setDocument(RootNode fieldSource)
	{
		this.fieldSource = fieldSource;
		// Before the dialog area exists, or after it is disposed, only the field is stored;
		// initializeValues picks it up later.
		if (discoveredTree == null || discoveredTree.isDisposed()) {
			return;
		}
		
		// Here fieldSource must be non-null, because its children are read directly.
		discoveredViewer.setInput(fieldSource.getChildren());
	}
	

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK is the default button, so Enter in the dialog accepts.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	
	/**
	 * A raw List of the live chosenFields, so later edits to the dialog show through it.
	 */
	public List getChosenFields()
	{
		return chosenFields;
	}
}
