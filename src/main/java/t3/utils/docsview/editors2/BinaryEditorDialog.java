/*
 * Dialog that edits a BSON Binary value: a combo picks the binary subtype, and a panel below it
 * edits the bytes. createDialogArea fills the combo from the known subtypes and shows the panel
 * for the initial value's subtype. selectTypeFromText maps the combo's selection or typed 0x hex
 * text to a subtype, and showEditorForType swaps the panel, after which resizeShell refits the
 * window. okPressed builds result from the panel's subtype and bytes, and getBinaryValue falls
 * back to the initial value while no result exists. An optional checkbox writes the add-to-history
 * flag into the shared HistoryOptions.
 */
package t3.utils.docsview.editors2;

import static t3.utils.widgets.GridDataBuilder.gridData;
import static t3.utils.widgets.GridLayoutBuilder.gridLayout;

import com.google.common.io.BaseEncoding;

import org.bson.types.Binary;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.core.history.HistoryOptions;
import app.utils.DocumentContext;
import t3.utils.docsview.editors.FieldEditorDialog;
import t3.utils.docsview.binaryeditor.BinaryDataEditor;
import t3.utils.docsview.binaryeditor.BinarySubtypePanel;
import t3.utils.docsview.binaryeditor.BinarySection;
import t3.utils.docsview.binaryeditor.BinaryValuePanel;
import app.utils.document.FieldType;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Editor for binary values.
 */
public class BinaryEditorDialog extends FieldEditorDialog {

    /**
     * History options read while building the checkbox, reset to defaults in open and updated by
     * BinaryHistoryListener through this field.
     */
    final HistoryOptions host;
    Combo typeCombo;
    /**
     * Combo text remembered by TypeComboFocusListener on focus gain and written back on focus loss
     * while typeTextChanged is false.
     */
    String savedTypeText;
    /**
     * Cleared by TypeComboKeyListener on every key press; TypeComboFocusListener restores
     * savedTypeText only while this is false.
     */
    boolean typeTextChanged;
    Composite dataComposite;
    /**
     * Becomes true once the shell fires a resize after create; from then on resizeShell only grows
     * the window instead of snapping it to the computed size.
     */
    private boolean sizeAdjusted;
    /**
     * Panel currently shown inside dataComposite; disposed and replaced whenever a different
     * subtype is chosen.
     */
    BinarySection editorPanel;
    /**
     * Initial value from setInitialValue; null when none was given, which makes the starting
     * subtype 0 and leaves the panels empty.
     */
    Binary value;
    /**
     * Set only by a successful okPressed; until then getBinaryValue returns the initial value.
     */
    Binary result;

    /**
     * Construct new binary editor dialog.
     * 
     * @param parentShell parent {@link Shell}
     * @param wdb {@link DocumentContext}
     * @param host {@link HistoryOptions}
     */
    public BinaryEditorDialog(Shell parentShell, DocumentContext wdb, HistoryOptions host) {
        super(parentShell, wdb);
        this.host = host;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setText("Editor: Binary");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    public void create() {
        // The first resizeShell runs before the Resize listener exists, so fitting the shell to
        // its content here does not count as a user resize.
        super.create();
        resizeShell();
        getShell().addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event e) {
                sizeAdjusted = true;
            }
        });
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Subtype 0 is the default when there is no initial value.
        byte type = 0;
        if (null != value) {
            type = value.getType();
        }

        Composite result = (Composite) super.createDialogArea(parent);

        result.setLayoutData(gridData().align(SWT.FILL, SWT.FILL).hint(500, SWT.DEFAULT)
                .grab(true, true).build());
        result.setLayout(gridLayout().numColumns(1).equalWidth(false).spacing(10, 10).margins(10, 10).build());

        // Plain Return is cancelled so it does not fire the default OK button while typing;
        // Ctrl+Return still traverses and can close the dialog.
        result.addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_RETURN
                        && ((e.stateMask & SWT.CTRL) == 0)) {
                    e.doit = false;
                }
            }
        });

        Label l = new Label(result, SWT.NONE);
        l.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(false, false).build());
        l.setText("Type:");

        typeCombo = (Combo) WidgetFactory2.COMBO.create(result);
        typeCombo.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER)
                .grab(true, false).build());

        // Each subtype stores two lookup keys on the combo: "index:N" gives the subtype of item N,
        // and "typeid:T" gives the item index of subtype T. If subtype 4 is the third item added,
        // "index:2" maps to 4 and "typeid:4" maps to 2.
        boolean gotIt = false;
        for (byte typeIndex : FieldType.BINARY_SUBTYPES) {
            int index = typeCombo.getItemCount();
            typeCombo.add(FieldType.binarySubtypeName(typeIndex));
            typeCombo.setData("index:" + index, Byte.valueOf(typeIndex));
            typeCombo.setData("typeid:" + typeIndex, Integer.valueOf(index));
            if (typeIndex == type) {
                typeCombo.select(index);
                gotIt = true;
            }
        }
        // A subtype missing from the list is shown as two-digit hex text, so a value of 10 would
        // read 0x0A.
        if (!gotIt) {
            typeCombo.setText(String.format("0x%02X", type));
        }
        new AutoCompleteField(typeCombo, new ComboContentAdapter(), typeCombo.getItems());
        typeCombo.addSelectionListener(new TypeComboListener(this));
        typeCombo.addKeyListener(new TypeComboKeyListener(this));
        typeCombo.addFocusListener(new TypeComboFocusListener(this));

        l = new Label(result, SWT.NONE);
        l.setLayoutData(gridData().align(SWT.FILL, SWT.CENTER).span(1, 1)
                .grab(false, false).build());
        l.setText("Data:");

        dataComposite = new Composite(result, SWT.NONE);
        dataComposite.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                .grab(true, true).build());
        dataComposite.setLayout(gridLayout().numColumns(1).equalWidth(false)
                .margins(0, 0).build());

        // Masking with 0xFF turns the signed byte into 0 to 255, so a byte of -128 becomes 128 and
        // -1 stays reserved for an unknown subtype.
        showEditorForType(type & 0xFF);

        // The history controls go into parent, below the dialog area composite. The checkbox is
        // enabled only when history is available, enabled and already set to be added.
        if (host.isHistoryOptionVisible()) {
            Composite rcomp = new Composite(parent, SWT.NONE);
            rcomp.setLayout(gridLayout().numColumns(1).equalWidth(false).spacing(10, 10)
                    .margins(10, 10).build());

            Button check = new Button(rcomp, SWT.CHECK);
            check.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
            check.setText("Add documents updated through this operation to Collection History.");
            check.setEnabled(host.isHistoryAvailable() && host.isHistoryEnabled()
                    && host.isAddToHistory());
            check.setSelection(host.isAddToHistory());
            check.addSelectionListener(new BinaryHistoryListener(this, check));

            Text warn = new Text(rcomp, SWT.WRAP);
            warn.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                    .grab(true, false).build());
            warn.setEditable(false);
            warn.setBackground(parent.getBackground());
            warn.setText("This may increase the time necessary to complete this operation.");
            warn.setEnabled(
                    host.isHistoryAvailable() && host.isHistoryEnabled() && host.isAddToHistory());
        }

        return result;
    }

    @Override
    public int open() {
        // Resetting before super.open matters because open builds the dialog area, which reads
        // these options for the checkbox.
        if (host != null) {
            host.resetToDefault();
        }
        return super.open();
    }

    /**
     * Select the type in the combo, based on the entered text.
     * 
     */
    protected void selectTypeFromText() {
        // A selected item wins. Otherwise, text of the form 0x plus one or two characters is
        // hex-decoded: 0x1f is upper-cased to 1F and becomes 31. Anything that fails to decode
        // leaves -1.
        String text = typeCombo.getText();
        int type = -1;
        if (typeCombo.getSelectionIndex() != -1) {
            int actual = typeCombo.getSelectionIndex();
            type = ((Byte) typeCombo.getData("index:" + actual)).byteValue();
        } else if (text.startsWith("0x")) {
            text = text.substring(2);
            if (text.length() > 0 && text.length() < 3) {
                try {
                    type = BaseEncoding.base16().decode(text.toUpperCase())[0] & 0xFF;
                } catch (IllegalArgumentException iae) {
                    // not a hex value, keep the unknown type
                }
            }
        }
        // The reverse lookup selects the matching item when the decoded subtype is listed; -1 has
        // no entry and leaves the combo as typed.
        Integer actual = (Integer) typeCombo.getData("typeid:" + type);
        if (null != actual) {
            typeCombo.select(actual);
        }
        showEditorForType(type);
    }

    /**
     * Show the editor corresponding to the given type.
     * 
     * @param type the numeric field type id
     */
    protected void showEditorForType(int type) {
        // Reselecting the current subtype keeps the existing panel and any edits in it. A
        // different subtype disposes the old panel first, so only one panel sits in dataComposite.
        if (null != editorPanel) {
            if (editorPanel.getSubtype() == type) {
                return;
            }
            editorPanel.dispose();
            editorPanel = null;
        }
        // -1 shows the subtype placeholder and disables OK. Subtypes 3, 4 and 5 use
        // BinaryValuePanel, and all others use the raw data editor, both loaded with the initial
        // value's bytes. The null checks on the OK button are needed because the first call comes
        // from createDialogArea, before the button bar exists.
        switch (type) {
            case -1:
                editorPanel = new BinarySubtypePanel(dataComposite, -1);
                if (getButton(IDialogConstants.OK_ID) != null) {
                    getButton(IDialogConstants.OK_ID).setEnabled(false);
                }
                break;
            case 0x03:
            case 0x04:
            case 0x05:
                editorPanel = new BinaryValuePanel(dataComposite, type);
                if (null != value) {
                    editorPanel.setValue(value.getData());
                }
                if (getButton(IDialogConstants.OK_ID) != null) {
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
                break;
            default:
                editorPanel = new BinaryDataEditor(dataComposite, type);
                if (null != value) {
                    editorPanel.setValue(value.getData());
                }
                if (getButton(IDialogConstants.OK_ID) != null) {
                    getButton(IDialogConstants.OK_ID).setEnabled(true);
                }
                break;
        }
        editorPanel.setLayoutData(gridData().align(SWT.FILL, SWT.FILL)
                .grab(true, true).build());
        resizeShell();
    }

    /**
     * Resize shell to adjust to new component.
     */
    protected void resizeShell() {
        // The setSize calls below fire SWT.Resize, which would set sizeAdjusted, so the flag is
        // captured here and restored at the end. The minimum size is cleared first so the shell
        // can shrink to the new computed size.
        boolean adjusted = sizeAdjusted;
        getShell().setMinimumSize(0, 0);
        getShell().layout(true, true);
        Point computed = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        Point current = getShell().getSize();
        // Before any user resize the shell takes the computed size. After one, it keeps the larger
        // of each dimension: computed 520x300 with current 600x250 gives 600x300.
        if (!adjusted) {
            getShell().setSize(computed);
        } else {
            Point newSize = new Point(Math.max(computed.x, current.x), Math.max(
                    computed.y, current.y));
            getShell().setSize(newSize);
        }
        // The computed size becomes the minimum, so the user cannot shrink the window below what
        // the panel needs.
        getShell().setMinimumSize(computed);
        this.sizeAdjusted = adjusted;
    }

    @Override
    public void setInitialValue(Object value) {
        // A raw byte array is wrapped as subtype 0. Any other type, including null, leaves the
        // previous value unchanged.
        if (value instanceof Binary) {
            this.value = (Binary) value;
        } else if (value instanceof byte[]) {
            this.value = new Binary((byte) 0, (byte[]) value);
        }
    }

    /**
     * Get the current binary value.
     * 
     * @return the binary value
     */
    public Binary getBinaryValue() {
        if (null == result) {
            return this.value;
        }
        return result;
    }

    @Override
    protected void okPressed() {
        // If the panel cannot convert its input, an error is shown and the dialog stays open for
        // correction. With no panel, the dialog closes without a result, and the initial value is
        // returned.
        if (null != editorPanel) {
            try {
                result = new Binary((byte) (editorPanel.getSubtype() & 0xFF),
                        editorPanel.getValue());
            } catch (IllegalArgumentException iae) {
                DialogUtils.showError(getShell(), "Invalid data",
                        "The data provided can't be converted into a binary format.", iae);
                return;
            }
        }
        super.okPressed();
    }

    @Override
    public Object getResult() {
        return this.getBinaryValue();
    }

}
