/*
 * Asks where a new masking configuration takes the source fields from: the collection scan, or a
 * sample of documents with an optional custom size. createDialogArea builds two radio buttons, a
 * check box and a spinner, and updateSizeControls keeps the size controls enabled only while
 * sampling is picked. select() copies the widget state into the sampling, customSize and size
 * fields and closes with OK. The getters therefore hold the choices only after select(); before
 * that, or after cancel(), they return false, false and 0.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.editor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Asks how a new masking configuration reads the fields of the source collection: from the
 * existing configuration's scan, or from a sample of documents, of the default or a custom size.
 */
public class NewConfigurationDialog extends Dialog
{
    /**
     * False disables the sample radio button, which leaves the scan as the only choice.
     */
    private final boolean samplingAvailable;

    private Button scanButton;
    private Button sampleButton;
    private Button customSizeButton;
    private Spinner sizeSpinner;

    private boolean sampling;
    private boolean customSize;
    private int size;

    /**
     * @param samplingAvailable whether documents can be sampled (the unit has a data source)
     */
    public NewConfigurationDialog(Shell shell, boolean samplingAvailable)
    {
        super(shell);
        this.samplingAvailable = samplingAvailable;
    }

    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("New Masking Configuration");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(GridLayoutBuilder.create().columns(2).build());

        Label label = new Label(area, SWT.WRAP);
        label.setText("The current configuration is replaced. Read the fields of the source collection from:");
        label.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());

        scanButton = new Button(area, SWT.RADIO);
        scanButton.setText("A scan of the collection");
        scanButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        scanButton.setSelection(true);

        sampleButton = new Button(area, SWT.RADIO);
        sampleButton.setText("A sample of documents");
        sampleButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        sampleButton.setEnabled(samplingAvailable);

        customSizeButton = new Button(area, SWT.CHECK);
        customSizeButton.setText("Sample size:");
        sizeSpinner = new Spinner(area, SWT.BORDER);
        // Starts at 50, ranges from 1 to 1,000,000 with no decimal digits, steps by 1 and pages by
        // 100.
        sizeSpinner.setValues(50, 1, 1_000_000, 0, 1, 100);

        sampleButton.addListener(SWT.Selection, e -> updateSizeControls());
        scanButton.addListener(SWT.Selection, e -> updateSizeControls());
        customSizeButton.addListener(SWT.Selection, e -> updateSizeControls());
        // Called once after the listeners are added so the size controls start disabled, since the
        // scan radio button is selected at first.
        updateSizeControls();
        return area;
    }

    /**
     * Enables the sample size controls while sampling is chosen.
     */
    private void updateSizeControls()
    {
        boolean sample = sampleButton.getSelection();
        customSizeButton.setEnabled(sample);
        // The spinner needs both sampling and the check box; with sampling picked and the box
        // unchecked, only the box is enabled.
        sizeSpinner.setEnabled(sample && customSizeButton.getSelection());
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        // The buttons use client ids instead of OK_ID and CANCEL_ID, so JFace's default
        // buttonPressed does not close the dialog; select() and cancel() set the return code and
        // close it themselves.
        Button ok = createButton(parent, IDialogConstants.CLIENT_ID, IDialogConstants.OK_LABEL, true);
        ok.addSelectionListener(new OwnerSelectionAdapter(this));
        Button cancel = createButton(parent, IDialogConstants.CLIENT_ID + 1, IDialogConstants.CANCEL_LABEL, false);
        cancel.addSelectionListener(new OwnerCancelAdapter(this));
    }

    /**
     * Takes the choices and closes the dialog with OK.
     */
    void select()
    {
        sampling = sampleButton.getSelection();
        customSize = sampling && customSizeButton.getSelection();
        // The spinner value is taken even when no custom size was chosen. For example, sample
        // picked, box unchecked and spinner at 50 give isSampling true, hasCustomSize false and
        // getCustomSize 50.
        size = sizeSpinner.getSelection();
        setReturnCode(OK);
        close();
    }

    /**
     * Closes the dialog with CANCEL; nothing is taken.
     */
    void cancel()
    {
        setReturnCode(CANCEL);
        close();
    }

    public boolean isSampling()
    {
        return sampling;
    }

    public boolean hasCustomSize()
    {
        return customSize;
    }

    public int getCustomSize()
    {
        return size;
    }
}
