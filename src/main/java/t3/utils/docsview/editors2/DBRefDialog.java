/*
 * Dialog that edits a MongoDB DBRef: a required collection name, a required id whose type is
 * picked from a combo, and an optional database name. createDialogArea fills the fields from the
 * reference given to setInitialValue and detects the id's type to preselect the combo.
 * updateValueEditor builds a value editor for the selected type inside valueHolder. okPressed
 * checks the collection and id, then stores a new DBRef, with or without the database, in
 * reference for getResult. An optional checkbox writes the add-to-history choice into
 * HistoryOptions, which open resets first.
 */
package t3.utils.docsview.editors2;

import com.google.common.base.Strings;
import com.mongodb.DBRef;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.DocumentContext;
import t3.utils.format.DocumentFormatter;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.editors.FieldEditorDialog;
import t3.utils.docsview.chooser.ValueEditor;
import app.utils.document.FieldType;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Dialog to edit DBRef values.
 */
public class DBRefDialog extends FieldEditorDialog {

	/**
	 * Shared with DBRefHistoryListener, which receives this dialog along with the history
	 * checkbox.
	 */
	final HistoryOptions options;

    /** The field types, that can be used for storing the referenced id. */
    FieldType[] fieldTypes;

    /**
     * Holds the $ref collection name; okPressed rejects an empty value.
     */
    Text collectionText;

    /**
     * Items are added in fieldTypes order, so a combo index is also an index into fieldTypes.
     */
    Combo typeCombo;

    /**
     * Parent of the value editor; updateValueEditor disposes its editor and creates a new one on
     * each call.
     */
    Composite valueHolder;

    /** Current basic value editor. */
    ValueEditor valueEditor;

    /**
     * Optional $db name; if it is left empty, the result is a DBRef without a database.
     */
    Text databaseText;

    /** Contains the edit result. */
    DBRef reference;

    /**
     * Detects the id's field type so that the combo and the value editor match an existing id.
     */
    private final DocumentFormatter typeDetector = new DocumentFormatter();

    public DBRefDialog(Shell shell, DocumentContext dt, HistoryOptions options) {
        super(shell, dt);
    	this.options = options;

        // Fetched once from the context; the combo items and the index lookup in updateValueEditor
        // both rely on this array's order.
        fieldTypes = documentTypes.getFieldTypes();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Editor: Database Reference (DBRef)");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Defaults used when there is no reference: the ObjectId type and an empty collection and
        // database.
        FieldType valFieldType = FieldType.OBJECT_ID;
        String coll = "";
        String db = "";
        if (null != reference) {
            coll = reference.getCollectionName();
            if (null != reference.getDatabaseName()) {
                db = reference.getDatabaseName();
            }
            // If detection yields NULL, the ObjectId default stays selected.
            FieldType ft = typeDetector.detectType(reference.getId());
            if (FieldType.NULL != ft) {
                valFieldType = ft;
            }
        }

        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(500, SWT.DEFAULT).grab(true, true).build());
        composite.setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());
        // A plain Return is swallowed by setting doit to false, so it does not trigger the default
        // OK button while the user types; Ctrl+Return is let through.
        composite.addTraverseListener(new TraverseListener() {

            @Override
            public void keyTraversed(TraverseEvent e) {
                if (SWT.TRAVERSE_RETURN == e.detail && (SWT.CTRL & e.stateMask) == 0) {
                    e.doit = false;
                }
            }
        });

        Label requiredLabel = new Label(composite, SWT.NONE);
        final Font font;
        FontData[] fontData = requiredLabel.getFont().getFontData();
        // A bold copy of the label's first font is made for the two section headings; with no font
        // data, the label's own font is used instead.
        if (fontData.length > 0) {
            String fontName = fontData[0].getName();
            int fontHeight = fontData[0].getHeight();
            font = new Font(getShell().getDisplay(), fontName, fontHeight, SWT.BOLD);
            // The bold font is created here, so it is disposed together with the shell. The
            // fallback font in the else branch is not created here and is not disposed.
            getShell().addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    if (null != font && !font.isDisposed()) {
                        font.dispose();
                    }
                }
            });
        } else {
            font = requiredLabel.getFont();
        }

        requiredLabel.setFont(font);
        requiredLabel.setText("Required fields");
        requiredLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).build());

        Label horizontal = new Label(composite, SWT.NONE);
        horizontal.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).build());
        horizontal.setText("Name of the collection ($ref):");

        collectionText = (Text) WidgetFactory2.TEXT.create(composite);
        collectionText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, true).build());
        collectionText.setText(coll);

        horizontal = new Label(composite, SWT.NONE);
        horizontal.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).build());
        horizontal.setText("The Id field in the referenced document ($id):");

        Label typeLbl = new Label(composite, SWT.NONE);
        typeLbl.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
        typeLbl.setText("Type:");

        typeCombo = (Combo) WidgetFactory2.COMBO.create(composite);
        typeCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());

        // Selects the entry equal to the detected or default type; if none matches, nothing is
        // selected and updateValueEditor creates no value editor.
        for (FieldType ft : fieldTypes) {
            typeCombo.add(ft.toString());
            if (ft.equals(valFieldType)) {
                typeCombo.select(typeCombo.getItemCount() - 1);
            }
        }
        // The listener receives this dialog so that it can respond to the combo's selection.
        typeCombo.addSelectionListener(new FieldActionListener(this));

        Label valueLbl = new Label(composite, SWT.NONE);
        valueLbl.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).build());
        valueLbl.setText("Value:");

        valueHolder = new Composite(composite, SWT.NONE);
        // A fixed height hint of 40 pixels keeps the area stable while editors for different types
        // are swapped in.
        valueHolder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, 40).grab(true, true).build());
        valueHolder.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).spacing(0, 0).build());

        // Must run after typeCombo and valueHolder exist, since it reads the combo selection and
        // places the editor in valueHolder.
        updateValueEditor();

        SwtUtils.addSpacer(composite, new Point(2, 1));
        Label optionalLabel = new Label(composite, SWT.NONE);
        optionalLabel.setFont(font);
        optionalLabel.setText("Optional field");
        optionalLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, false).build());

        horizontal = new Label(composite, SWT.NONE);
        horizontal.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).span(2, 1).grab(false, false).build());
        horizontal.setText("Name of the database ($db):");

        databaseText = (Text) WidgetFactory2.TEXT.create(composite);
        databaseText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, true).build());
        databaseText.setText(db);

        if (options.isHistoryAvailable()) {
        	Composite historyComp;

    		// Added to the parent, so it sits below the two-column field area.
    		historyComp = new Composite(parent, SWT.NONE);
    		historyComp.setLayout(GridLayoutBuilder.create().columns(1).equalWidth(false).margins(10, 10).spacing(10, 10).build());

    		Button b = new Button( historyComp, SWT.CHECK );
			b.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			b.setText("Add documents updated through this operation to Collection History.");

	        // Toggling is allowed only when history is enabled, the collection is tracked and
	        // addToHistory is on; the selection mirrors addToHistory.
	        b.setEnabled( options.isHistoryEnabled() && options.isCollectionTracked() && options.isAddToHistory() );
			b.setSelection( options.isAddToHistory() );

			b.addSelectionListener( new DBRefHistoryListener(this, b) );

			Text text = new Text(historyComp, SWT.WRAP);
			text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			text.setEditable(false);
			text.setBackground(parent.getBackground());
			text.setText("This may increase the time necessary to complete this operation.");

	        text.setEnabled( options.isHistoryEnabled() && options.isCollectionTracked() && options.isAddToHistory() );
        }

        return composite;
    }

    @Override
	public int open() {
		if (options != null) {
			// The dialog area is built inside open, so resetting first makes the checkbox show the
			// default options.
			options.resetToDefault();
		}

		return super.open();
	}

    /**
     * (Re)creates the editor for the value field.
     */
    final void updateValueEditor() {

        // The old editor is disposed first, so valueHolder never holds more than one editor.
        if (null != valueEditor) {
            valueEditor.dispose();
            valueEditor = null;
        }

        int index = typeCombo.getSelectionIndex();
        // The index is -1 when nothing is selected, for example when the detected type is not in
        // fieldTypes; valueHolder then stays empty.
        if (index < 0) {
            return;
        }
        FieldType ft = fieldTypes[index];

        // The factory may return null for a type that has no editor; the shell is still laid out
        // again below.
        valueEditor = CellEditorFactory.createTypedEditor(ft, valueHolder);
        if (null != valueEditor) {
            valueEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).hint(SWT.DEFAULT, 40).grab(true, true).build());
            // update value editor
            if (null != reference && ft.equals(typeDetector.detectType(reference.getId()))) {
                // The existing id is kept only when its detected type equals the chosen type.
                // Switching an ObjectId reference to another type loads that type's default value,
                // and switching back restores the original id.
                valueEditor.setValue(reference.getId());
            } else {
                valueEditor.setValue(documentTypes.getDefaultValue(ft));
            }
        }
        // Lays out the whole shell, including nested children, so the new editor gets a size.
        getShell().layout(true, true);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public void setInitialValue(Object initialValue) {
        // Stores the value for createDialogArea to read, so it must be called before open. A null
        // value leaves the empty defaults, and a non-DBRef value throws a ClassCastException.
        reference = (DBRef) initialValue;
    }

    @Override
    protected void okPressed() {
        String lnCol = collectionText.getText();
        // Strings.isNullOrEmpty does not trim, so a name made only of spaces is accepted.
        if (Strings.isNullOrEmpty(lnCol)) {
            DialogUtils.showError(getShell(), "Error", "The $ref field was not set.");
            collectionText.setFocus();
            return;
        }

        String lnDb = databaseText.getText();

        // This check fails when no type is selected, so no editor exists, or when the editor holds
        // no value; focus is not moved in this case.
        if (null == valueEditor || null == valueEditor.getEditValue().getValue()) {
            DialogUtils.showError(getShell(), "Error", "The $id field was not set.");
            return;
        }
        Object id = valueEditor.getEditValue().getValue();

        // Empty database text gives the two-argument DBRef(collection, id); otherwise the database
        // is included, as in new DBRef("db1", "users", id).
        if (Strings.nullToEmpty(lnDb).isEmpty()) {
            reference = new DBRef(lnCol, id);
        } else {
            reference = new DBRef(lnDb, lnCol, id);
        }
        // reference is replaced only after both checks pass; on an error the dialog stays open and
        // reference keeps its earlier value.
        super.okPressed();
    }

    public DBRef getReference() {
        return reference;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void initializeBounds() {
        super.initializeBounds();
        // The initially computed size becomes the minimum size of the shell.
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    public Object getResult() {
        // After Cancel, this returns the initial reference unchanged.
        return getReference();
    }

}
