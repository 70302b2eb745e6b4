/*
 * Asks for the MongoDB server version when it could not be detected, using a wrapping message
 * label above a combo of fixed versions, with Add and Cancel buttons. Pressing Add stores the
 * chosen version with a ".0" suffix, which callers read through getSelectedVersion after the
 * dialog closes.
 */
package t3.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.gui.PopupShells;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class MongoVersionDialog extends BaseDialog {

    private Label messageLabel;
    private static final String[] VERSIONS = {"3.0", "3.2", "3.4", "3.6", "4.0", "4.2", "4.4", "5.0"};
    /**
     * Index into VERSIONS that is preselected in the combo, here "4.4".
     */
    private static final int DEFAULT_VERSION_INDEX = 6;
    private Combo versionCombo;
    /**
     * Stays empty unless Add was pressed while an entry was selected.
     */
    private String selectedVersion = "";

    public MongoVersionDialog(Shell shell, String defaultMessage) {
        super(shell);
        // The passed message becomes the dialog title; the body text is fixed in initializeValues.
        this.setDialogTitle(defaultMessage);
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite dialogArea = (Composite) super.createDialogArea(parent);

        dialogArea.setLayoutData(
                GridDataBuilder.createSpanning().withSpan(4, 4).withHint(500, 150).withGrab(true, true).build()
        );

        messageLabel = new Label(dialogArea, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.create().withGrab(true, true).build());

        Composite containerForCombo = new Composite(dialogArea, SWT.NONE);
        containerForCombo.setLayoutData(GridDataBuilder.create().withGrab(true, false).build());
        containerForCombo.setLayout(PopupShells.createZeroMarginLayout(2));
        new Label(containerForCombo, SWT.NONE).setText("MongoDB Version:");

        versionCombo = WidgetFactory2.COMBO.createCombo(containerForCombo);
        versionCombo.setLayoutData(GridDataBuilder.create().withGrab(true, false).build());

        for (String version : VERSIONS) {
            versionCombo.add(version);
        }

        versionCombo.select(DEFAULT_VERSION_INDEX);
        return dialogArea;
    }

    @Override
    protected void initializeValues() {
        // messageLabel is created only in createDialogArea, so this must run after it.
        this.messageLabel.setText(
                "We could not determine the version of the MongoDB server you are connected to.\n" +
                        "Please select your server version."
        );
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, OK, "Add", true);
        createButton(parent, CANCEL, "Cancel", false);
    }

    @Override
    protected void okPressed() {
        // With no selected entry the click is ignored and the dialog stays open.
        if (this.versionCombo.getSelectionIndex() < 0) {
            return;
        }
        // E.g. "4.4" becomes "4.4.0".
        selectedVersion = this.versionCombo.getText() + ".0";
        super.okPressed();
    }

    public String getSelectedVersion() {
        return this.selectedVersion;
    }



}
