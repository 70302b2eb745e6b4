/*
 * Base editor for a typed query value. It shows a flat type button with a popup menu of supported
 * types and a clear entry, next to a value editor built by a factory for the current type. The
 * value lives in a DocField that is rebuilt on each type change. changeType converts the old value
 * to the new type, falling back to the type's default, and setTypedValue swaps the inner editor
 * and rewires its listeners. Edits in the inner editor update the DocField and the error flag,
 * then refresh state and notify the callbacks.
 */
package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.format.DocumentFormatter;
import app.utils.docsview.DocumentLabelProvider;
import t3.utils.docsview.editors.CellEditorFactory;
import t3.utils.docsview.chooser.ChooserField;
import t3.utils.docsview.chooser.TextEditorBase;
import t3.utils.docsview.chooser.ValueEditor;
import app.utils.document.FieldType;
import app.utils.document.DocField;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.fields.ShortcutBinder;
import t3.utils.fields.ShortcutListeners;
import t3.utils.fields.ShortcutTable;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class TypedValueEditor extends ConditionValueEditor {

    protected Button        typeButton;
    protected ValueEditor   editor;
    protected DocField      value;
    protected QueryCallbacks callbacks;
    protected QueryNode     keyListener;
    /**
     * Builds the inner editor for each type. A null factory argument falls back to
     * CellEditorFactory::createTypedEditor.
     */
    private final EditorFactory editorFactory;

    protected DocumentFormatter defaults = new DocumentFormatter();
    /**
     * Sorted by description once, when the class loads, so the type menu lists types in that
     * order.
     */
    static final ArrayList<FieldType> supportedTypes = new ArrayList<FieldType>();
    static {
        supportedTypes.add(FieldType.STRING);
        supportedTypes.add(FieldType.SYMBOL);
        supportedTypes.add(FieldType.NUMBER);
        supportedTypes.add(FieldType.NUMBER_INT);
        supportedTypes.add(FieldType.NUMBER_LONG);
        supportedTypes.add(FieldType.NUMBER_DECIMAL);
        supportedTypes.add(FieldType.DATE);
        supportedTypes.add(FieldType.TIMESTAMP);
        supportedTypes.add(FieldType.OBJECT_ID);
        supportedTypes.add(FieldType.BOOLEAN);
        supportedTypes.add(FieldType.REGEX);
        supportedTypes.add(FieldType.BINARY);
        supportedTypes.add(FieldType.DBREF);

        supportedTypes.sort(Comparator.comparing(FieldType::getDescription));
    }

    /**
     * Set from the text editor's error message after an edit, and reported by hasError.
     */
    private boolean       invalid;

    protected TypedValueEditor(Composite parent, QueryNode keyListener, FieldType type, Object initialValue, QueryCallbacks callbacks) {
        this(parent, keyListener, type, initialValue, callbacks,null);
    }

    protected TypedValueEditor(Composite parent, QueryNode keyListener, FieldType type, Object initialValue, QueryCallbacks callbacks, EditorFactory factory) {
        super(parent, SWT.NONE);
        this.callbacks = callbacks;
        this.editorFactory = factory==null ? CellEditorFactory::createTypedEditor : factory;
        this.keyListener = keyListener;

        // The grid layout is set before any child is created. The type button is created before
        // setTypedValue adds the editor, so the button takes the first of the two columns.
        setupLayout();

        if (initialValue == null) {
            // A null initial value is replaced by the default for the requested type.
            initialValue = defaults.getDefaultValue(type);
        }

        value = new DocField("", type, initialValue);

        typeButton = new Button(this, SWT.FLAT);
        typeButton.setSelection(true);
        typeButton.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
        typeButton.setToolTipText("Select the data type to enter here");

        Menu fieldTypeMenu = new Menu(getShell(), SWT.POP_UP);
        SwtUtils.attachMenu(this, fieldTypeMenu);

        Iterator<FieldType> types = supportedTypes.iterator();
        while (types.hasNext()) {
            FieldType fType = types.next();
            // One check item per supported type, each switching the editor to that type when
            // selected.
            MenuItem menuItem = new MenuItem(fieldTypeMenu, SWT.CHECK);
            menuItem.setText(fType.toString());
            menuItem.addSelectionListener(new FieldTypeSelectListener(this, fType, callbacks));
        }

        new MenuItem(fieldTypeMenu, SWT.SEPARATOR);
        
        MenuItem del = new MenuItem(fieldTypeMenu, SWT.PUSH);
        del.addSelectionListener(new ClearValueListener(this, keyListener));
        
        fieldTypeMenu.addMenuListener(new TypeMenuListener(this, fieldTypeMenu, del));
        typeButton.addSelectionListener(new TypeButtonListener(this, fieldTypeMenu));

        setTypedValue(type, initialValue);
        updateColors();
    }

    protected void setupLayout() {
        setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).spacing(5, 5).margins(0, 0).build());
    }

    protected void setTypedValue(FieldType type, Object initialValue) {
        // Types outside supportedTypes fall back to STRING, with the value's toString. Example:
        // NULL with a null value becomes STRING with "".
        if (!supportedTypes.contains(type)) {
            type = FieldType.STRING;
            if (initialValue == null)
                initialValue = "";
            else
                initialValue = initialValue.toString();
        }

        this.value = new DocField("", type, initialValue);

        // The old editor is disposed before the factory builds a new one, so only one editor sits
        // in the second column.
        if (editor != null) {
            editor.dispose();
            editor = null;
        }

        editor = editorFactory.getEditor(type, this);
        editor.setValue(initialValue);
        // Captures the normal background before any error colouring, so it can be restored once
        // the input is valid again.
        final Color normalBg = Theme.getColor("primary-background", editor.getText().getBackground());
        
        if (editor instanceof TextEditorBase) {
            TextEditorBase te = (TextEditorBase) editor;

            // On a validation error, the text turns the error colour, invalid is set and the
            // DocField keeps its old value. Otherwise the parsed value is copied in. Both paths
            // refresh state and notify the callbacks.
            te.runLater(() -> {
                if (te.getEditValue().getErrorMessage() != null) {
                    te.getText().setBackground(ColorUtils.getErrorBackground());
                    invalid = true;
                } else {
                    te.getText().setBackground(normalBg);
                    value.setValue(te.getEditValue().getValue());
                    invalid = false;
                }
                
                refreshState();
                callbacks.notifyChanged();
            });

            ShortcutTable ints = new ShortcutTable();
            // Letter-key shortcuts typed in the text field are passed to callbacks.onShortcut.
            ints.create(ShortcutBinder.letterKeyMatcher()).bind(callbacks::onShortcut);
            te.getText().addKeyListener(ShortcutListeners.keyListener(ints));
        } else if (editor instanceof ChooserField) {
            ChooserField cf = (ChooserField) editor;

            // Every modification copies the chooser's value into the DocField; invalid is not
            // changed on this path.
            cf.addModifyListener(evt -> {
                value.setValue(cf.getEditValue().getValue());
                refreshState();
                callbacks.notifyChanged();
            });
        }
        editor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, true).build());
        
        typeButton.setImage(DocumentLabelProvider.getTypeImage(type));
        // Each new editor gets its own run-on-enter listener. keyListener must be a
        // QueryCondition, or the cast throws ClassCastException.
        RunOnEnterListener.install(editor.getText(), (QueryCondition) keyListener);
        updateTypeButton();
    }

    private void updateTypeButton() {
        if (SwtUtils.isDisposed(typeButton)) return;
        
        // The type name is shown only when the builder's type label option is on.
        if (VisualQueryBuilder.isShowTypeLabel()) {
            typeButton.setText(value == null ? "" : value.getType().toString());
        } else {
            typeButton.setText("");
        }
    }
    
    @Override
    public DocField getFieldValue() {
        return value;
    }

    protected abstract void refreshEditor();
    
    public static boolean isSupportedType(FieldType type) {
        // Also accepts NULL, OBJECT and ARRAY, which setTypedValue itself would turn into STRING.
        return type == FieldType.NULL || type == FieldType.OBJECT || type == FieldType.ARRAY || supportedTypes.contains(type);
    }
    
    protected void changeType(FieldType newType) {
        // Choosing the current type keeps the existing editor and value unchanged.
        if (newType == value.getType()) {
            return;
        }

        // When conversion yields null, the new type's default value is used instead.
        Object newValue = defaults.convert(value.getType(), value.getValue(), newType);
        if (newValue == null) {
            newValue = defaults.getDefaultValue(newType);
        }

        setTypedValue(newType, newValue);
        updateColors();
        // The inner editor was replaced, so the whole subtree is laid out again.
        layout(true, true);
    }

    @Override
    void updateColors() {
        // Takes the parent's background and passes it on to the inner editor.
        setBackground(getParent().getBackground());
        editor.setBackground(getBackground());
    }

    @Override
    void refreshAll() {
        updateTypeButton();
        refreshEditor();
        layout(true, true);
        updateColors();
    }

    @Override
    void focusEditor() {
        // Text editors focus their text field if it is not disposed; other editors use the
        // inherited behaviour.
        if (editor instanceof TextEditorBase) {
            TextEditorBase te = (TextEditorBase)editor;
            if (!SwtUtils.isDisposed(te.getText())) {
                te.getText().setFocus();
            }
        } else {
            super.focusEditor();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disposed children are skipped, so enabling after a type change or disposal does not
        // touch dead widgets.
        if (!SwtUtils.isDisposed(editor)) editor.setEnabled(enabled);
        if (!SwtUtils.isDisposed(typeButton)) typeButton.setEnabled(enabled);
    }

    @Override
    public boolean hasError() {
        return invalid;
    }
    
}
