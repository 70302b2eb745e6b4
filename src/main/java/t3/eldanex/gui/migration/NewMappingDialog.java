/*
 * The answers live in plain fields that the getters return, and only okPressed copies the controls
 * into them. A cancelled dialog therefore keeps the starting values: storage mode on, link objects
 * on parent, depth 0, no limit, 1000 rows. createDialogArea builds the controls from those fields
 * and calls reset for the enabled states. Both check boxes call reset again when toggled.
 */
package t3.eldanex.gui.migration;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import app.utils.sqlexport.mongomappings.ObjectStorageMode;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks how a new default mapping of the collection is built: whether nested documents get a
 * storage mode (and which, down to which depth; 0 for all levels), and whether the collection is
 * scanned again with a limited number of documents (only with a source connection).
 */
public class NewMappingDialog extends Dialog {
    /**
     * Starting row count of the scan limit.
     */
    private static final int DEFAULT_ROW_COUNT = 1000;

    /**
     * When false, the scan check box is disabled and limited is forced to false on OK, whatever
     * the box shows.
     */
    private final boolean canScan;
    private boolean includeStorageModel = true;
    private ObjectStorageMode storageMode = ObjectStorageMode.LINK_OBJECTS_ON_PARENT;
    private int depth;
    private boolean limited;
    private int limitRowCount = DEFAULT_ROW_COUNT;

    private Button includeButton;
    private Button[] modeButtons;
    private Spinner depthSpinner;
    private Button limitButton;
    private Spinner rowCountSpinner;

    public NewMappingDialog(Shell parent, boolean canScan) {
        super(parent);
        this.canScan = canScan;
    }

    public boolean isIncludeStorageModel() {
        return includeStorageModel;
    }

    public ObjectStorageMode getStorageMode() {
        return storageMode;
    }

    public int getDepth() {
        return depth;
    }

    public boolean isLimited() {
        return limited;
    }

    public int getLimitRowCount() {
        return limitRowCount;
    }

    @Override
    protected Control createContents(Composite parent) {
        getShell().setText("New mapping");
        return super.createContents(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(GridLayoutBuilder.create().columns(2).margins(15, 15, 5, 25).spacing(SWT.DEFAULT, 10).build());
        comp.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(400, SWT.DEFAULT).build());

        includeButton = new Button(comp, SWT.CHECK);
        includeButton.setText("Map nested documents with a storage mode");
        includeButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        includeButton.addSelectionListener(new ResetSelectionAdapter(this));

        ObjectStorageMode[] modes = ObjectStorageMode.values();
        // Labels are paired with ObjectStorageMode.values() by index, so this array needs at least
        // one entry per constant, in the enum's order.
        String[] texts = { "Embed in the parent table", "Own table, linked from the child row", "Own table, linked from the parent row" };
        modeButtons = new Button[modes.length];
        for (int i = 0; i < modes.length; i++) {
            modeButtons[i] = new Button(comp, SWT.RADIO);
            modeButtons[i].setText(texts[i]);
            // Each radio keeps its mode as data, which the initial selection and okPressed read
            // back.
            modeButtons[i].setData(modes[i]);
            modeButtons[i].setLayoutData(GridDataBuilder.create().span(2, 1).build());
        }

        new Label(comp, SWT.NONE).setText("Depth (0 for all levels):");
        depthSpinner = new Spinner(comp, SWT.BORDER);
        // Range 0 to 99, no decimals, step 1, page step 5, starting from the stored depth.
        depthSpinner.setValues(depth, 0, 99, 0, 1, 5);

        limitButton = new Button(comp, SWT.CHECK);
        limitButton.setText("Scan the collection again, with at most:");
        limitButton.setEnabled(canScan);
        limitButton.addSelectionListener(new ResetSelectionAdapter(this));
        rowCountSpinner = new Spinner(comp, SWT.BORDER);
        // Range 1 to Integer.MAX_VALUE, no decimals, step 100, page step 1000.
        rowCountSpinner.setValues(limitRowCount, 1, Integer.MAX_VALUE, 0, 100, 1000);

        includeButton.setSelection(includeStorageModel);
        for (Button button : modeButtons) {
            // Enum constants are singletons, so == selects just the radio of the stored mode.
            button.setSelection(button.getData() == storageMode);
        }
        // Runs after the selections are set so the enabled states follow them. For example, the
        // limit box starts unchecked, so the row count spinner starts disabled.
        reset();
        return comp;
    }

    /**
     * Enables the storage mode and row count choices as far as their check boxes allow.
     */
    void reset() {
        for (Button button : modeButtons) {
            button.setEnabled(includeButton.getSelection());
        }
        depthSpinner.setEnabled(includeButton.getSelection());
        // Needs both canScan and the check box, so the spinner stays off without a source
        // connection.
        rowCountSpinner.setEnabled(canScan && limitButton.getSelection());
    }

    @Override
    protected void okPressed() {
        includeStorageModel = includeButton.getSelection();
        for (Button button : modeButtons) {
            // The last selected radio wins; if none is selected, storageMode keeps its earlier
            // value.
            if (button.getSelection()) {
                storageMode = (ObjectStorageMode) button.getData();
            }
        }
        depth = depthSpinner.getSelection();
        limited = canScan && limitButton.getSelection();
        // Stored even when not limited, so getLimitRowCount returns the spinner value while
        // isLimited is false.
        limitRowCount = rowCountSpinner.getSelection();
        // Runs after the fields are written, so the getters hold the answers once the dialog
        // closes with OK.
        super.okPressed();
    }
}
