/*
 * First step of creating a connection: the user either pastes a connection string or chooses
 * manual setup. Pressing Next runs okPressed, which stores the trimmed URI only while the paste
 * option is selected. getUri therefore stays null after a manual choice or a cancel. The key and
 * option listeners receive the dialog itself so they can act on its widgets.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.ApplicationLinks;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class NewConnectionDialog extends BaseDialog {
    protected Button pasteOption;
    protected Button manualOption;
    protected Text uriText;
    private String uri;

    public NewConnectionDialog(Shell shell) {
        super(shell);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("New Connection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        composite.setLayout(GridLayoutBuilder.create().marginWidth(20).marginHeight(10).margins(10, 10, 20, 20).build());
        // The dialog area fills and grabs the available space but is kept between 450 and 600
        // pixels wide.
        composite.setLayoutData(GridDataBuilder.create().alignment(4, 4).grab(true, true).minSize(450, -1).maxSize(600, -1).build());
        Link explanationLabel = new Link(composite, 64);
        explanationLabel.setText("If you have a connection string (<a href=\"" + ApplicationLinks.connectionStringDocsUrl + "\">SRV or standard</a>), e.g. for <a href=\"" + ApplicationLinks.atlasUrl + "\">your MongoDB Atlas</a> deployment, you can paste it here and Nimbus Workbench will auto-configure your connection settings for you.");

        explanationLabel.setLayoutData(GridDataBuilder.createFill().
                alignment(4, 16777216).grab(true, false).build());
        SwtUtils.configureLink(explanationLabel);
        // The paste option starts selected and the manual option unselected, so pasting is the
        // default choice.
        this.pasteOption = new Button(composite, 16);
        this.pasteOption.setText("Paste your connection string (SRV or standard) here:");
        this.pasteOption.setSelection(true);
        Composite subcomposite = new Composite(composite, 0);
        subcomposite.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
        // The two-column subcomposite puts the URI label beside its text box.
        subcomposite.setLayout(GridLayoutBuilder.createFill().numColumns(2).margins(20, 0, 0, 0).build());
        Label uriLabel = new Label(subcomposite, 0);
        uriLabel.setText("URI:");
        this.uriText = new Text(subcomposite, 2626);
        // The text box spans five rows and grabs spare space both ways, so it takes up the extra
        // room in the subcomposite.
        this.uriText.setLayoutData(GridDataBuilder.createFill().alignment(4, 4).span(1, 5).grab(true, true).build());
        this.uriText.addKeyListener(new UriKeyListener(this));
        this.manualOption = new Button(composite, 16);
        this.manualOption.setText("Manually configure my connection settings");
        this.manualOption.setSelection(false);
        this.pasteOption.addSelectionListener(new PasteOptionListener(this));
        this.manualOption.addSelectionListener(new ManualOptionListener(this));
        // Focus is set through asyncExec, after the current event handling finishes, and is
        // skipped if the text box was disposed in the meantime.
        getShell().getDisplay().asyncExec(() -> {
            if (!SwtUtils.isDisposed(this.uriText)) {
                this.uriText.setFocus();
            }
        });
        return composite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Id 0 is the JFace OK id, so Next runs okPressed; id 1 is the cancel id.
        createButton(parent, 0, "Next", true);
        createButton(parent, 1, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        // With the manual option selected, the text box is ignored and uri is not assigned.
        if (this.pasteOption.getSelection()) {
            this.uri = this.uriText.getText().trim();
        }
        // The URI is read before super.okPressed closes the dialog, while the text widget still
        // exists.
        super.okPressed();
    }

    public String getUri() {
        return this.uri;
    }
}
