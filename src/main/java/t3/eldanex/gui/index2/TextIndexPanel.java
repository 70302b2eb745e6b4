/*
 * Builds the text-index editor and keeps it in step with the IndexDefinition returned by the edit
 * state's change listener. createControl lays out the option controls, a weight entry row and a
 * table viewer whose rows each carry a DocField, then calls load to fill them from the model.
 * Edits, drags and menu moves all go through save, which writes the language, override, version
 * and table rows back into the model and notifies the edit state. The loading flag blocks save
 * while controls are being filled; in read-only mode the entry row is disposed and no drag, menu
 * or cell editing is added.
 */
package t3.eldanex.gui.index2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ListUtils;
import app.utils.docsview.ColumnTableViewer;
import app.utils.docsview.FocusCellStrategy;
import app.utils.document.DocField;
import app.utils.document.FieldType;
import app.utils.gui.EditorActivationSupport;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.eldanex.gui.index.editing.FieldWeightEditingSupport;
import t3.eldanex.gui.index.language.Language;
import t3.eldanex.mongodb.ui.completion.ComboAutoComplete;

/**
 * Edits text-index options (version, default language, language override) and per-field weights.
 * Each table row holds a DocField as its data.
 */
public class TextIndexPanel {

	/**
	 * Label of the first item in the version and language combos; save turns it into a null
	 * language.
	 */
	private static final String DEFAULT_LABEL = "(default)";

	private static final String SHUFFLE_PREFIX = "$3T_shuffle$";

	/**
	 * The item index equals the text index version: 0 is (default), then 1, 2 and, from server
	 * 3.2, 3. load selects by version and save stores the selection index, so (default) is saved
	 * as 0.
	 */
	private Combo versionCombo;

	Composite rootComposite;

	private Combo languageCombo;

	private Text languageOverrideText;

	/**
	 * Offers the index spec's field keys that have no weight row yet, as kept by
	 * refreshFieldNames.
	 */
	Combo fieldNameCombo;

	Text weightText;

	Table fieldTable;

	/** Removes the weight of the selected field; enabled while a field is selected. */
	ToolItem removeButton;

	/**
	 * Viewer over fieldTable; after each reorder its input is replaced with a newly built DocField
	 * list.
	 */
	ColumnTableViewer fieldViewer;

	private Composite weightsComposite;

	/**
	 * Keys of the index spec's fields, filled once in createControl; the name combo's items are
	 * rebuilt from this list.
	 */
	private List<String> fieldNames = new ArrayList<>();

	private IndexEditState settings;

	/**
	 * Direction codes for moveField: MOVE_UP selects ListUtils.moveBefore and MOVE_DOWN selects
	 * ListUtils.moveAfter.
	 */
	static int MOVE_UP = 1;

	static int MOVE_DOWN = 2;

	/**
	 * True while controls are filled from the model, so listeners fired by select or setText calls
	 * do not save half-loaded values.
	 */
	private boolean loading = false;

	public Composite createControl(IndexEditState settings, Composite rootComposite) {
		// Set first because listeners added below may fire while their controls are being set up.
		loading = true;
		this.settings = settings;
		this.rootComposite = new Composite(rootComposite, SWT.NONE);
		this.rootComposite.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 10).spacing(5, 5).create());
		this.rootComposite.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).create());

		// Config
		Composite cfgComposite = new Composite(this.rootComposite, SWT.NONE);
		cfgComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).create());
		cfgComposite.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).create());

		Label label = new Label(cfgComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.fillDefaults().span(3, 1).create());
		label.setText("Text options");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		label = new Label(cfgComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.fillDefaults().minSize(25, -1).create());
		label.setText("Index version:");

		this.versionCombo = new Combo(cfgComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.versionCombo.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).create());
		this.versionCombo.setItems(new String[] { "(default)", "1", "2" });
		// Below server 3.2 the combo holds three items, so load ignores a stored version of 3.
		if (settings.getServerVersion().isAtLeast(MongoServerVersion.ofMajorMinor(3, 2))) {
			versionCombo.add("3");
		}
		this.versionCombo.select(0); // (default)
		this.versionCombo.addSelectionListener(new ApplySelectionListener(this, settings));
		SwtUtils.addInfoIcon(cfgComposite,
				"You can specify the version of your text index here.\n\nMongoDB 3.2 introduced version 3.",
				400);

		label = new Label(cfgComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.fillDefaults().minSize(25, -1).create());
		label.setText("Default language:");

		this.languageCombo = new Combo(cfgComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		this.languageCombo.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).create());
		// Index 0 is (default); each later item is a Language full text, which save maps back to
		// the enum name.
		this.languageCombo.add("(default)");
		this.languageCombo.select(0);
		for (Language lang : Language.values()) {
			languageCombo.add(lang.getFullText());
		}
		this.languageCombo.select(0);
		this.languageCombo.addSelectionListener(new ApplySelectionListener(this, settings));
		SwtUtils.addInfoIcon(cfgComposite,
				"The default language for the indexed data is English.\n\nTo specify a different language, choose from these available languages.",
				400);

		label = new Label(cfgComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.fillDefaults().minSize(25, -1).create());
		label.setText("Language override:");

		this.languageOverrideText = new Text(cfgComposite, SWT.BORDER);
		this.languageOverrideText
				.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false).create());
		// Saves on every keystroke, except while load is setting the text.
		this.languageOverrideText.addModifyListener(e -> {
			if (!this.loading) {
				save(settings.getChangeListener());
			}
		});

		SwtUtils.addInfoIcon(cfgComposite,
				"To use a field with a name other than \"language\" to specify the Language for a document, you can specify a language override when creating the index.",
				400);

		// Fields
		Composite fieldsComposite = new Composite(this.rootComposite, SWT.NONE);
		fieldsComposite
				.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, true).span(3, 1).create());
		fieldsComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());

		label = new Label(fieldsComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.fillDefaults().span(4, 1).create());
		label.setText("Field weights");
		label.setFont(FontFactory.getFont(FontKey.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));

		// Weights
		weightsComposite = new Composite(fieldsComposite, SWT.NONE);
		weightsComposite.setLayoutData(
				GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).grab(true, false).span(4, 1).create());
		weightsComposite.setLayout(GridLayoutBuilder.fillDefaults().numColumns(4).create());

		this.fieldNameCombo = new Combo(weightsComposite, SWT.DROP_DOWN);
		this.fieldNameCombo.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, SWT.CENTER).grab(true, false).create());
		// Field names are passed through IndexFieldPanel.toKey before they are offered or compared
		// with row names.
		settings.getIndexSpec().getFields(false).forEach(field -> this.fieldNames.add(IndexFieldPanel.toKey(field.getName())));
		new ComboAutoComplete(fieldNameCombo, fieldNames.toArray(new String[] {}));
		this.fieldNameCombo.setItems(fieldNames.toArray(new String[] {}));
		weightText = new Text(weightsComposite, SWT.BORDER);
		weightText.setLayoutData(
				GridDataBuilder.fillDefaults().align(GridData.FILL, SWT.CENTER).hint(50, -1).grab(false, false).create());
		// Default weight for a new row; addField resets it to 1 after each add.
		weightText.setText("1");

		SwtUtils.addInfoIcon(weightsComposite,
				"For a text index, the weight of an indexed field denotes the significance of the field relative to the other indexed fields.\n\nThe default weight is 1 for the indexed fields.\n\nWARNING\nChoose the weights carefully in order to prevent the need to reindex.",
				400);

		ToolBar weightsToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(weightsComposite);
		weightsToolBar.setLayoutData(GridDataBuilder.fillDefaults().create());
		weightsToolBar.setLayout(GridLayoutBuilder.fillDefaults().create());
		ToolItem addItem = new ToolItem(weightsToolBar, SWT.PUSH);
		addItem.setText("Add weight");
		addItem.setImage(ImageRegistry.getImage(IconName.Add));
		addItem.addSelectionListener(new FieldWeightSelectionListener(this));
		ToolItem removeItem = new ToolItem(weightsToolBar, SWT.PUSH);
		removeButton = removeItem;
		removeItem.setText("Remove weight");
		removeItem.setEnabled(false);
		removeItem.setImage(ImageRegistry.getImage(IconName.Delete));
		removeItem.addSelectionListener(new RemoveWeightSelectionListener(this, removeItem, settings));

		// Table
		Composite tableComposite = new Composite(fieldsComposite, SWT.NONE);
		tableComposite.setLayoutData(
				GridDataBuilder.swtDefaults().span(4, 1).align(GridData.FILL, GridData.FILL).grab(true, true).create());

		fieldTable = (Table) WidgetFactory2.TABLE.create(tableComposite);
		fieldTable.setLayout(GridLayoutBuilder.fillDefaults().create());
		fieldTable.setLayoutData(GridDataBuilder.fillDefaults().align(GridData.FILL, GridData.FILL).create());
		fieldTable.addSelectionListener(new ToolItemEnabler(this, removeItem));
		// The move menu is attached only when the index can be edited.
		if (!settings.isReadOnly()) {
			fieldTable.addMenuDetectListener(new FieldMenuListener(this));
		}

		TableColumn fieldColumn = new TableColumn(fieldTable, SWT.NONE);
		fieldColumn.setText("Field name");
		TableColumn weightColumn = new TableColumn(fieldTable, SWT.NONE);
		weightColumn.setText("Field weight");
		TableColumnLayout tableColLayout = new TableColumnLayout();
		tableColLayout.setColumnData(fieldColumn, new ColumnWeightData(1));
		tableColLayout.setColumnData(weightColumn, new ColumnWeightData(1));
		tableComposite.setLayout(tableColLayout);

		// Viewer
		this.fieldViewer = new ColumnTableViewer(fieldTable);
		if (!settings.isReadOnly()) {
			// Rows are moved with plain text; the drop adapter acts only on SHUFFLE_PREFIX
			// followed by a row index.
			int ops = DND.DROP_MOVE;
			Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
			fieldViewer.addDragSupport(ops, transfers, new FieldDragListener(this));
			fieldViewer.addDropSupport(ops, transfers, new FieldDropAdapter(this, fieldViewer, settings));
		}

		TableViewerColumn nameColumn = new TableViewerColumn(fieldViewer, fieldColumn);
		TableViewerColumn weightColumnViewer = new TableViewerColumn(fieldViewer, weightColumn);

		nameColumn.setLabelProvider(new NameLabelProvider(this));
		weightColumnViewer.setLabelProvider(new WeightLabelProvider(this));
		if (!settings.isReadOnly()) {
			// Each finished weight edit saves the whole model.
			weightColumnViewer.setEditingSupport(
					new FieldWeightEditingSupport(fieldViewer, m -> save(settings.getChangeListener())));

			TableViewerFocusCellManager manager = new TableViewerFocusCellManager(fieldViewer,
					new FocusCellStrategy(fieldViewer));

			fieldViewer.setFocusCellManager(manager);
			ColumnViewerEditorActivationStrategy activationSupport = new EditorActivationSupport(
					fieldViewer);
			// Tab moves the editor between rows, and keyboard activation lets a cell be edited
			// without the mouse.
			TableViewerEditor.create(fieldViewer, manager, activationSupport,
					ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		}

		fieldViewer.setContentProvider(new ArrayContentProvider());
		// The input is set before load, which fills the option controls from the same model and
		// clears loading as it finishes.
		fieldViewer.setInput(settings.getChangeListener().getWeights());
		load(settings.getChangeListener());

		if (!settings.isReadOnly()) {
			// Removes the names that already have a weight row from the name combo.
			refreshFieldNames();
		}

		loading = false;
		return this.rootComposite;
	}

	/**
	 * Reorders rows for the context menu; if either index lies outside the table, nothing happens.
	 * The DocFields are collected in row order and moved, so rows a, b, c with moveField(1, 0,
	 * MOVE_UP) pass b and a to ListUtils.moveBefore, and any other type keeps the order. The new
	 * list becomes the viewer input, is saved, and a forced change notice follows.
	 */
	final void moveField(int fromIdx, int toIdx, int type) {
		if (fromIdx < 0 || fromIdx >= fieldTable.getItemCount() || toIdx < 0
				|| toIdx >= fieldTable.getItemCount()) {
			return;
		}
		DocField fromField = (DocField) fieldTable.getItem(fromIdx).getData();
		DocField toField = (DocField) fieldTable.getItem(toIdx).getData();
		List<DocField> fields = new ArrayList<>();
		TableItem[] items = fieldTable.getItems();
		for (TableItem item : items) {
			fields.add((DocField) item.getData());
		}
		if (MOVE_UP == type) {
			ListUtils.moveBefore(fields, fromField, toField);
		} else if (MOVE_DOWN == type) {
			ListUtils.moveAfter(fields, fromField, toField);
		}
		fieldViewer.setInput(fields);
		save(settings.getChangeListener());
		fieldViewer.refresh();
		settings.notifyIndexInfoChangedForced();
	}

	/**
	 * Fills the controls from the model while loading is set, and returns at once if the viewer is
	 * gone. A model value that is null leaves its control unchanged.
	 */
	public void load(IndexDefinition indexModel) {
		loading = true;

		if (isViewerDisposed(fieldViewer)) {
			return;
		}
		fieldViewer.setInput(indexModel.getWeights());
		if (indexModel.getDefaultLanguage() != null && !SwtUtils.isDisposed(this.languageCombo)) {
			String value = indexModel.getDefaultLanguage();
			Language lang = Language.getLanguageFromName(value);
			if (lang != null) {
				int index = languageCombo.indexOf(lang.getFullText());
				if (index >= 0 && index < languageCombo.getItemCount()) {
					languageCombo.select(index);
				}
			}
			// A stored "english" with no Language match is cleared to null, so the model treats it
			// as the default.
			if (null == lang && "english".equals(value)) {
				indexModel.setDefaultLanguage(null);
			}
		}
		if (indexModel.getLanguageOverride() != null && !SwtUtils.isDisposed(languageOverrideText)) {
			String value = indexModel.getLanguageOverride();
			languageOverrideText.setText(value);
		}
		if (indexModel.getTextIndexVersion() != null && !SwtUtils.isDisposed(versionCombo)) {
			int value = indexModel.getTextIndexVersion();
			// The version is used directly as the combo index, so version 2 selects item 2, "2".
			if (value >= 0 && value < versionCombo.getItemCount()) {
				versionCombo.select(value);
			}
		}

		// Read-only mode disposes the weight entry row and disables the option controls; the
		// disposed checks stop a second load from doing this twice.
		if (settings.isReadOnly()) {
			if (SwtUtils.isDisposed(this.rootComposite) || SwtUtils.isDisposed(this.weightsComposite)
					|| SwtUtils.isDisposed(this.versionCombo) || SwtUtils.isDisposed(this.languageCombo)
					|| SwtUtils.isDisposed(this.languageOverrideText)) {
				// NOOP
			} else {
				this.weightsComposite.dispose();
				this.versionCombo.setEnabled(false);
				this.languageCombo.setEnabled(false);
				this.languageOverrideText.setEnabled(false);
			}
		}
		loading = false;
	}

	/**
	 * Acts only when exactly one DocField row is selected, as getSelectedItem requires.
	 */
	final void removeSelectedField() {
		TableItem selectedItem = getSelectedItem();
		if (selectedItem == null) {
			return;
		}
		removeFieldAt(fieldTable.indexOf(selectedItem));
	}

	public void removeField(String fieldName) {
		TableItem item = findItem(fieldName);
		if (item != null) {
			removeFieldAt(fieldTable.indexOf(item));
		}
	}

	/**
	 * Only the table row is removed; the model's weights change at the next save, which collects
	 * the remaining rows.
	 */
	private void removeFieldAt(int itemIdx) {
		if (itemIdx < 0 || itemIdx >= fieldTable.getItems().length) {
			return;
		}
		fieldTable.remove(itemIdx);
	}

	final TableItem getSelectedItem() {
		if (SwtUtils.isDisposed(fieldTable)) {
			return null;
		}
		TableItem[] selection = fieldTable.getSelection();
		// Returns null when nothing is selected, when several rows are selected, or when the row
		// data is not a DocField.
		if (selection == null || selection.length != 1 || !(selection[0].getData() instanceof DocField)) {
			return null;
		}
		return selection[0];
	}

	/**
	 * A name already present as column 0 text is ignored. A new row gets the name and weight as
	 * text plus a NUMBER_INT DocField, the entry controls are reset and the model is saved.
	 */
	public void addField(String field, int computedWeight) {
		if (SwtUtils.isDisposed(fieldTable)) {
			return;
		}
		if (hasField(field)) {
			// noop
		} else {
			TableItem addedItem = new TableItem(fieldTable, SWT.NONE);
			// The text and the data are both set: findItem matches on column text, while
			// collectFields and save read the DocField data.
			addedItem.setText(0, field);
			addedItem.setText(1, String.valueOf(computedWeight));
			DocField documentField = new DocField(field, FieldType.NUMBER_INT, Integer.valueOf(computedWeight));
			addedItem.setData(documentField);
			fieldNameCombo.select(0);
			weightText.setText("1");
			save(settings.getChangeListener());
		}
	}

	private boolean hasField(String fieldName) {
		if (SwtUtils.isDisposed(fieldTable)) {
			return false;
		}
		return findItem(fieldName) != null;
	}

	/**
	 * Matches the exact column 0 text and returns the first matching row, or null.
	 */
	private TableItem findItem(String fieldName) {
		if (SwtUtils.isDisposed(fieldTable)) {
			return null;
		}
		for (TableItem item : fieldTable.getItems()) {
			String text = item.getText(0);
			if (text.equals(fieldName)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * A null viewer counts as disposed, as does a viewer whose control is disposed.
	 */
	protected boolean isViewerDisposed(ColumnTableViewer viewer) {
		if (viewer == null) {
			return true;
		}
		if (SwtUtils.isDisposed(viewer.getControl())) {
			return true;
		}
		return false;
	}

	/**
	 * Writes each live control into the model and notifies the edit state, and does nothing while
	 * loading. Disposed controls are skipped, so their model values stay as they were.
	 */
	public void save(IndexDefinition indexModel) {
		if (loading) {
			return;
		}
		if (!SwtUtils.isDisposed(languageCombo)) {
			String text = languageCombo.getText();
			// (default), and any text with no Language match, become null; otherwise the enum name
			// is stored rather than the full text shown.
			if (DEFAULT_LABEL.equals(text)) {
				text = null;
			} else {
				Language lang = Language.fromFullText(text);
				if (lang == null) {
					text = null;
				} else {
					text = lang.name();
				}
			}
			indexModel.setDefaultLanguage(text);
		}
		if (!SwtUtils.isDisposed(languageOverrideText)) {
			String text = languageOverrideText.getText();
			// Stored as typed, so a cleared field saves an empty string.
			indexModel.setLanguageOverride(text);
		}
		if (!SwtUtils.isDisposed(versionCombo)) {
			// The selection index is the version: (default) gives 0 and "3" gives 3.
			indexModel.setTextIndexVersion(versionCombo.getSelectionIndex());
		}
		if (!SwtUtils.isDisposed(fieldTable)) {
			List<DocField> fields = collectFields();
			// Weights follow the table's current row order.
			indexModel.setWeights(fields);
		}
		this.settings.notifyIndexInfoChanged();
	}

	private List<DocField> collectFields() {
		// Rows whose data is not a DocField are skipped.
		List<DocField> fields = new LinkedList<>();
		if (SwtUtils.isDisposed(fieldTable)) {
			return fields;
		}
		for (TableItem i : fieldTable.getItems()) {
			if (i.getData() instanceof DocField) {
				fields.add((DocField) i.getData());
			}
		}
		return fields;
	}

	/**
	 * Resets the name combo to all spec keys, then removes each key that already has a row. The
	 * contains check matters because Combo.remove(String) throws when the string is not an item.
	 */
	final void refreshFieldNames() {
		if (SwtUtils.isDisposed(fieldNameCombo) || SwtUtils.isDisposed(this.fieldTable)) {
			return;
		}
		TableItem[] items = fieldTable.getItems();
		fieldNameCombo.setItems(fieldNames.toArray(new String[] {}));
		for (TableItem item : items) {
			DocField field = (DocField) item.getData();
			if (StringUtils.isNotBlank(field.getName()) && fieldNames.contains(field.getName())) {
				fieldNameCombo.remove(field.getName());
			}
		}
	}
}
