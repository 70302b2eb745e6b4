/*
 * Builds a scrollable panel of check boxes for an index's unique, sparse, hidden and TTL settings,
 * plus a partial filter editor, and keeps them in step with the index definition from the edit
 * state's change listener. createPanel must run before the other methods, since it stores the edit
 * state, container and model that they use, and it ends by calling refresh to load the model's
 * values. Edits flow back through the per-button listeners and the expire-after modify listener,
 * which write the model and call notifyChanged. validate checks the TTL value and then asks the
 * filter editor to commit.
 */
package t3.eldanex.gui.index2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

import app.utils.DocumentContext;
import t3.utils.export.ExportFormat;
import app.utils.document.DocObject;
import app.utils.document.RootNode;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.format.DocumentFormatter;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.validation.IndexValidator;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Displays index options.
 * 
 */
public class IndexOptionsPanel {

	private static final String NO_OPTIONS_MESSAGE = "No options are set for this index.";
	
	Button uniqueButton;
	Button sparseButton;
	Button hiddenButton;
	Button ttlButton;
	Text expireAfterText;
	
	private Composite container;
	private Composite uniqueRow;
	private Composite sparseRow;
	private Composite hiddenRow;
	private Composite ttlRow;

	/**
	 * Partial filter editor; refresh sets its check box and fills its filter text from the model's
	 * partial filter expression.
	 */
	PartialFilterEditor collationPanel;
	private IndexEditState index;
	/**
	 * Index definition from the edit state's change listener, read by refresh and written by the
	 * expire-after listener.
	 */
	IndexDefinition indexModel;
	/**
	 * True throughout createPanel, so notifyChanged stays silent during construction.
	 */
	private boolean updating;
	
	public ScrolledComposite createPanel(IndexEditState index, Composite parent) {
		
		// Set first because refresh sets the expire text, which fires the modify listener. The
		// listener still writes the model, but its change notification is suppressed.
		updating = true;
		this.index = index;
		container = parent;
		indexModel = index.getChangeListener(); 

		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL);
		sc.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		Composite root = new Composite(sc, 0);
		root.setLayout(GridLayoutBuilder.create().spacing(0, 10).margins(5, 5).build());
		root.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		Label title = new Label(root, 0);
		title.setLayoutData(GridDataBuilder.create().build());	
		title.setText("Index options");
		title.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		
		// The info banner appears only for a read-only index with no unique, sparse, hidden, TTL,
		// collation or partial filter setting. An editable index never shows it.
		if (index.isReadOnly() && !indexModel.isHidden() && !indexModel.isSparse() 
				&& !indexModel.isUnique() && null == indexModel.getExpireAfter() && null == indexModel.getCollation()
				&& null == indexModel.getPartialFilterExpression()) {
			Composite infoPanel = new Composite(root, SWT.BORDER);
			infoPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			infoPanel.setLayout(GridLayoutBuilder.create().columns(2).build());
			
			Color bg = Theme.getColor("alternate-background", new RGB(214, 226, 248)); 
			infoPanel.setBackground(bg);
			Label icon = new Label(infoPanel, 0);
			icon.setImage(ImageRegistry.getImage(IconName.Info));
			Label lblInfoText = new Label(infoPanel, 0);
			lblInfoText.setLayoutData(
					GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			lblInfoText.setBackground(infoPanel.getBackground());
			lblInfoText.setText(NO_OPTIONS_MESSAGE);
		}


		uniqueRow = new Composite(root, 0);
		uniqueRow.setLayout(GridLayoutBuilder.create().build());
		uniqueRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		uniqueButton = new Button(uniqueRow, SWT.CHECK);
		uniqueButton.setText("Unique");
		uniqueButton.addSelectionListener(new UniqueSelectionListener(this));
		Label lblUniqueDesc = new Label(uniqueRow, SWT.WRAP);
		lblUniqueDesc.setLayoutData(GridDataBuilder.createWrapping().grab(true, false).build());
		lblUniqueDesc.setText("Prevents the insertion of documents where the index key(s) match(es) an " + 
				"already existing value in the collection. Often combined with the sparse option.");
		// Description labels are greyed out in read-only mode; the check boxes themselves are
		// disabled later by updateRow.
		lblUniqueDesc.setEnabled(!index.isReadOnly());

		sparseRow = new Composite(root, SWT.NONE);
		sparseRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		sparseRow.setLayout(GridLayoutBuilder.create().build());
		sparseButton = new Button(sparseRow, SWT.CHECK);
		sparseButton.setText("Sparse");
		sparseButton.addSelectionListener(new SparseSelectionListener(this, parent));
		Label lblSparseDesc = new Label(sparseRow, SWT.WRAP);
		lblSparseDesc.setLayoutData(GridDataBuilder.createWrapping().grab(true, false).build());
		lblSparseDesc.setText("Omit references to documents that don't " + 
				"include the indexed field. For fields that are only present in some documents. " +
				"They may provide significant space savings.");
		lblSparseDesc.setEnabled(!index.isReadOnly());

		hiddenRow = new Composite(root, SWT.NONE);
		hiddenRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		hiddenRow.setLayout(GridLayoutBuilder.create().build());
		hiddenButton = new Button(hiddenRow, SWT.CHECK);
		hiddenButton.setText("Hidden");
		// Enabled only for servers at 4.4 or newer. updateRow never re-enables a button, so it
		// stays disabled on older servers even when the index is editable.
		hiddenButton.setEnabled(index.isServerVersionAtLeast44());
		hiddenButton.addSelectionListener(new HiddenSelectionListener(this));
		Label lblHiddenDesc = new Label(hiddenRow, SWT.WRAP);
		lblHiddenDesc.setLayoutData(GridDataBuilder.createWrapping().grab(true, false).build());
		lblHiddenDesc.setText("This index becomes invisible to the query planner " + 
				"and can't be used to support a query. Available only in MongoDB 4.4 servers " + 
				"and newer.");
		lblHiddenDesc.setEnabled(!index.isReadOnly());

		ttlRow = new Composite(root, SWT.NONE);
		ttlRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		// Three columns: the check box and description span the full width, then "Expire after",
		// the text field and "seconds" share one line.
		ttlRow.setLayout(GridLayoutBuilder.create().columns(3).build());
		ttlButton = new Button(ttlRow, SWT.CHECK);
		ttlButton.addSelectionListener(new TtlSelectionListener(this));
		ttlButton.setText("TTL");
		ttlButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());
		Label lblTtlDesc = new Label(ttlRow, SWT.WRAP);
		lblTtlDesc.setLayoutData(GridDataBuilder.createWrapping().span(3, 1).grab(true, false).build());
		lblTtlDesc.setText("A special type of index that MongoDB can use to automatically " + 
				"remove documents from a collection after a certain amount of time. " + 
				"The indexed field must be a date type.");
		lblTtlDesc.setEnabled(!index.isReadOnly());
		Label lblExpireAfter = new Label(ttlRow, SWT.NONE);
		lblExpireAfter.setText("Expire after");
		lblExpireAfter.setEnabled(!index.isReadOnly());
		
		expireAfterText = WidgetFactory2.TEXT.createText(ttlRow);
		expireAfterText.setLayoutData(GridDataBuilder.createWrapping().hint(50, -1).build());
		// Each edit stores the parsed value in the model, or null when TTL is unchecked or the
		// text is not a whole number, and then reports the change.
		expireAfterText.addModifyListener(e -> {
			indexModel.setExpireAfter(getExpireAfter());
			notifyChanged();
		});
		// Starts disabled; refresh enables it only for an editable index whose TTL box is checked.
		expireAfterText.setEnabled(false);
		Label lblSeconds = new Label(ttlRow, SWT.NONE);
		lblSeconds.setText("seconds");
		lblSeconds.setEnabled(!index.isReadOnly());
		
		collationPanel = new PartialFilterEditor(root, index.isReadOnly(), indexModel, this); 

		sc.setContent(root);
		sc.setExpandVertical(true);
		sc.setExpandHorizontal(true);
		// The minimum size is computed at a width of 500, so the wrapping descriptions are
		// measured at that width and the panel scrolls vertically when taller.
		sc.setMinSize(root.computeSize(500, SWT.DEFAULT));
		
		refresh(indexModel);
		updating = false;
		
		return sc;
	}

	/**
	 * Sets each check box from the model: TTL is checked when expireAfter is non-null, and the
	 * partial box is checked when a filter expression exists. A stored expireAfter of 3600 becomes
	 * the text "3600"; a null value leaves the old text in place, and likewise for the filter
	 * text. The method ends by updating the filter editor's controls and relaying out the
	 * container.
	 */
	public void refresh(IndexDefinition model) {
		updateRow(uniqueRow, uniqueButton, model.isUnique());
		updateRow(sparseRow, sparseButton, model.isSparse());
		updateRow(hiddenRow, hiddenButton, model.isHidden());
		updateRow(ttlRow, ttlButton, null != model.getExpireAfter());
		updateRow(collationPanel.getEditorComposite(), collationPanel.getPartialButton(), 
				null != model.getPartialFilterExpression());

		if (null != model.getExpireAfter() && !SwtUtils.isDisposed(ttlRow)) {
			expireAfterText.setText(String.valueOf(model.getExpireAfter()));
		}
		// Evaluated after updateRow, so the TTL selection already reflects the model.
		expireAfterText.setEnabled(!index.isReadOnly() && ttlButton.getSelection());
		
		if (null != model.getPartialFilterExpression() && !SwtUtils.isDisposed(collationPanel.getEditorComposite())) {
			DocObject coll = model.getPartialFilterExpression();
			if (coll != null) {
				setCollationSelection(true);
				RootNode root = new RootNode();
				root.setValue(coll.getValue());
				// The filter is wrapped in a RootNode and shown as multiline JSON in the filter
				// editor.
				DocumentContext docContext = new DocumentFormatter(); 
				collationPanel.getFilterEditor().setText(
						docContext.forFormat(ExportFormat.JSON_SIMPLE_MULTILINE).format(root).text);
			}
		}
		
		collationPanel.updateControls();
		
		container.layout();
	}

	/**
	 * Skips disposed widgets. The enabled state can only be switched off: it is kept in editable
	 * mode and cleared in read-only mode, never turned back on. After setting the selection, the
	 * row and container are relaid out.
	 */
	private void updateRow(Composite row, Button cb2, boolean selection) {
		if (SwtUtils.isDisposed(row) || SwtUtils.isDisposed(cb2)) {
			return;
		}
		cb2.setEnabled(cb2.getEnabled() && !index.isReadOnly());
		if (selection) {
			cb2.setSelection(true);
		} else {
			cb2.setSelection(false);
		}
		row.layout(true, true);
		container.layout();
	}

	/**
	 * Returns null when either widget is disposed, TTL is unchecked, or the text is not a long.
	 * For example, "86400" gives 86400, while " 60" and "1.5" give null. "-5" parses to -5 and is
	 * rejected later by validate.
	 */
	final Long getExpireAfter() {
		if (SwtUtils.isDisposed(ttlButton) || SwtUtils.isDisposed(expireAfterText)) {
			return null;
		}
		if (ttlButton.getSelection()) {
			try {
				return Long.parseLong(expireAfterText.getText());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Checks the partial filter box and enables the filter editor together; nothing happens if
	 * either widget is disposed.
	 */
	private void setCollationSelection(boolean selection) {
		if (SwtUtils.anyDisposed(new Widget[] { collationPanel.getPartialButton(), collationPanel.getFilterEditor() })) {
			return;
		}
		collationPanel.getPartialButton().setSelection(selection);
		collationPanel.getFilterEditor().setEnabled(selection);
	}
	
	/**
	 * Disposed TTL widgets count as valid. With TTL checked, a missing, non-numeric or negative
	 * value shows an error and fails, while 0 passes. The final result is the filter editor's
	 * commitFilter outcome.
	 */
	public boolean validate() {
		if (SwtUtils.isDisposed(ttlButton) || SwtUtils.isDisposed(expireAfterText)) {
			return true;
		}
		if (ttlButton.getSelection()) {
			Long expireAfter = getExpireAfter();
			if (expireAfter == null || expireAfter < 0) {
				DialogUtils.showError(expireAfterText.getShell(), "Invalid Expire After", 
						IndexValidator.getInvalidExpireAfterMessage());
				return false;
			}
		}		
		return collationPanel.commitFilter();
	}

	public PartialFilterEditor getCollationPanel() {
		return collationPanel;
	}

	public Button getSparseButton() {
		return sparseButton;
	}

	public IndexEditState getIndex() {
		return index;
	}
	
	/**
	 * Forwards a change to the edit state unless the panel is still being built.
	 */
	public void notifyChanged() {
		if (!updating) { 
			index.notifyIndexInfoChanged();
		}
	}
}
