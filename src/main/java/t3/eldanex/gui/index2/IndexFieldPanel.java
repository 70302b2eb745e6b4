/*
 * Builds the Fields tab and keeps a table of keys in step with the edit state. Keys come in
 * through refresh, which keeps them in loadedKeys for Reset. Each add or remove goes through
 * changed, which commits the table into the model, enables Reset, rebuilds the field suggestions
 * and notifies the state. createControl must run first, because the other methods use the table
 * and the state it sets. A read-only state disables the edit widgets and makes commit do nothing.
 */
package t3.eldanex.gui.index2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import app.utils.document.DocNode;
import app.utils.document.RootNode;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.stream.CommandBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The Fields tab of the index dialog: the keys of the index in their order, each with its
 * direction (1, -1) or kind (text, 2dsphere, 2d, hashed). Fields are picked from the scanned
 * schema of the collection or typed in.
 */
public class IndexFieldPanel {

    /** The kinds of key, as the type combo lists them and as the key document stores them. */
    private static final String[] TYPE_LABELS = {"1 (ascending)", "-1 (descending)", "text", "2dsphere", "2d", "hashed"};
    /**
     * Kept in step with TYPE_LABELS: the combo's selection index picks the stored value, so index
     * 1 stores -1.
     */
    private static final Object[] TYPE_VALUES = {1, -1, "text", "2dsphere", "2d", "hashed"};

    private IndexEditState state;
    /**
     * Replaced on each refresh; reset rebuilds the table from it.
     */
    private Document loadedKeys = new Document();

    Table table;
    public Combo fieldNameCombo;
    Combo typeCombo;
    Button addButton;
    Button removeButton;
    public Button resetButton;

    public Composite createControl(IndexEditState state, Composite parent) {
        this.state = state;
        Composite root = new Composite(parent, SWT.NONE);
        root.setLayout(GridLayoutBuilder.create().columns(4).build());

        new Label(root, SWT.NONE).setText("Field:");
        fieldNameCombo = new Combo(root, SWT.DROP_DOWN);
        fieldNameCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        typeCombo = new Combo(root, SWT.READ_ONLY);
        typeCombo.setItems(TYPE_LABELS);
        typeCombo.select(0);
        addButton = new Button(root, SWT.PUSH);
        addButton.setText("Add field");
        addButton.addListener(SWT.Selection, e -> addField());

        table = new Table(root, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
        table.setHeaderVisible(true);
        table.setLayoutData(GridDataBuilder.create().span(3, 1).align(SWT.FILL, SWT.FILL).grab(true, true).build());
        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText("Field");
        nameColumn.setWidth(300);
        TableColumn typeColumn = new TableColumn(table, SWT.NONE);
        typeColumn.setText("Type");
        typeColumn.setWidth(150);
        // Remove is enabled only while a row is selected and the state can be edited.
        table.addListener(SWT.Selection, e -> removeButton.setEnabled(!state.isReadOnly() && table.getSelectionCount() > 0));

        Composite buttons = new Composite(root, SWT.NONE);
        buttons.setLayout(GridLayoutBuilder.create().build());
        buttons.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).build());
        removeButton = new Button(buttons, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        removeButton.setEnabled(false);
        removeButton.addListener(SWT.Selection, e -> removeField());
        resetButton = new Button(buttons, SWT.PUSH);
        resetButton.setText("Reset");
        resetButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        resetButton.setEnabled(false);
        // Reset rebuilds the table from loadedKeys, so it goes back to the keys of the last
        // refresh.
        resetButton.addSelectionListener(new ResetSelectionListener(this, state));

        boolean editable = !state.isReadOnly();
        fieldNameCombo.setEnabled(editable);
        typeCombo.setEnabled(editable);
        addButton.setEnabled(editable);
        // Runs after every widget exists, because refresh fills both the table and the field
        // suggestions.
        refresh(state.getChangeListener());
        return root;
    }

    /**
     * Shows the keys of the definition; Reset goes back to them.
     */
    public void refresh(IndexDefinition definition) {
        // loadedKeys is replaced before reset so the table shows the new keys. Field names are
        // refreshed afterwards so that keys now in the table drop out of the suggestions.
        loadedKeys = CommandBuilder.toDocument(definition.getFields());
        reset();
        refreshFieldNames();
    }

    /** Shows the keys as they were loaded. */
    public void reset() {
        table.removeAll();
        // A Document keeps insertion order, so the rows appear in key order.
        for (Map.Entry<String, Object> key : loadedKeys.entrySet()) {
            addRow(key.getKey(), key.getValue());
        }
    }

    /**
     * Writes the keys of the table, in their order, into the index being edited.
     */
    public void commit() {
        // Nothing is written before createControl has set the state, or while the state is
        // read-only.
        if (state == null || state.isReadOnly()) {
            return;
        }
        Document keys = new Document();
        for (TableItem item : table.getItems()) {
            // The row data holds the typed value, so the number 1 is stored rather than the text
            // "1", and the table's order becomes the key order.
            keys.put(item.getText(0), item.getData());
        }
        state.getChangeListener().setFields(CommandBuilder.fromDocument(keys));
    }

    /**
     * Offers the fields of the scanned schema that are not keys yet.
     */
    public void refreshFieldNames() {
        // Names already in the table are collected first so that chosen keys are not offered
        // again.
        List<String> used = new ArrayList<>();
        for (TableItem item : table.getItems()) {
            used.add(item.getText(0));
        }
        fieldNameCombo.removeAll();
        RootNode schema = state.getIndexSpec();
        // With no scanned schema the combo is left empty.
        if (schema == null) {
            return;
        }
        // The root node is not a field, so it is skipped; each other node in pre-order offers its
        // path.
        for (Object node : schema.preOrderList()) {
            if (node == schema) {
                continue;
            }
            String path = toKey(((DocNode) node).getPath());
            // The indexOf test keeps a path that occurs twice in the schema from being listed
            // twice.
            if (!used.contains(path) && fieldNameCombo.indexOf(path) < 0) {
                fieldNameCombo.add(path);
            }
        }
    }

    /** The schema's "all fields" entry stands for the wildcard key. */
    static String toKey(String path) {
        // For example, picking that entry adds the key $** rather than the label text.
        return IndexManagerTab.ALL_FIELDS_LABEL.equals(path) ? "$**" : path;
    }

    private void addRow(String field, Object type) {
        TableItem item = new TableItem(table, SWT.NONE);
        item.setText(0, field);
        // The Type column shows the raw value, so 1 appears as 1, not as its combo label.
        item.setText(1, String.valueOf(type));
        item.setData(type);
    }

    private void addField() {
        // Typed names also go through toKey, so typing the all-fields label adds $**; surrounding
        // spaces are dropped, and a blank entry adds nothing.
        String field = toKey(fieldNameCombo.getText().trim());
        if (field.isEmpty()) {
            return;
        }
        // A field already in the table is not added again, whatever type is chosen.
        for (TableItem item : table.getItems()) {
            if (item.getText(0).equals(field)) {
                return;
            }
        }
        // With no combo selection (-1) the first value, 1, is used.
        addRow(field, TYPE_VALUES[Math.max(0, typeCombo.getSelectionIndex())]);
        changed();
    }

    private void removeField() {
        int index = table.getSelectionIndex();
        if (index >= 0) {
            table.remove(index);
            // Remove stays disabled until another row is selected.
            removeButton.setEnabled(false);
            changed();
        }
    }

    private void changed() {
        // commit runs first so the model holds the new keys before the state is notified; the
        // suggestions are rebuilt so a removed field is offered again and an added one no longer
        // is.
        commit();
        resetButton.setEnabled(true);
        refreshFieldNames();
        state.notifyIndexInfoChanged();
    }
}
