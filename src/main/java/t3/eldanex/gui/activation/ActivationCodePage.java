/*
 * A wizard page where the user types an activation code and presses Activate to sign in with it
 * through the wizard's imported license. The sign-in runs asynchronously. Its completion is passed
 * back to the UI thread, where it re-enables the button, stores the outcome in signedIn and shows
 * an error line on failure. Next is allowed only after a successful sign-in, because
 * canFlipToNextPage returns signedIn and the wizard is made to ask again after each attempt.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Takes the activation code that the sign-in page in the browser shows, for when the browser
 * can't hand it back by itself, and signs in with it.
 */
public class ActivationCodePage extends AbstractWizardPage {
    Text activationCodeText;
    private Button activateButton;
    private Label errorLabel;
    private boolean signedIn;

    public ActivationCodePage(String pageName) {
        super(pageName);
    }

    @Override
    void createContents(@Nonnull Composite container) {
        Composite mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30, 30, 30, 30).build());
        mainComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label title = (Label) SwtUtils.createTextControl(mainComposite, false);
        title.setText("Type your activation code");
        title.setFont(getTitleFont());

        Composite codeRow = new Composite(mainComposite, SWT.NONE);
        codeRow.setLayout(GridLayoutBuilder.create().columns(3).margins(0, 0, 0, 0).build());
        codeRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        activationCodeText = new Text(codeRow, SWT.BORDER);
        activationCodeText.setLayoutData(GridDataBuilder.create().grab(true, false).hint(260, -1).build());

        Button pasteButton = new Button(codeRow, SWT.PUSH);
        pasteButton.setText("Paste");
        pasteButton.addSelectionListener(new PathBrowseListener(this));

        activateButton = new Button(codeRow, SWT.PUSH);
        activateButton.setText("Activate");
        activateButton.addSelectionListener(new RunnableSelectionListener(this, this::activate));

        errorLabel = new Label(mainComposite, SWT.WRAP);
        errorLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        errorLabel.setForeground(container.getDisplay().getSystemColor(SWT.COLOR_RED));
    }

    /**
     * Signs in with the typed code through the wizard's login session; Next is enabled once it
     * succeeds.
     */
    void activate() {
        // Surrounding whitespace is trimmed; a blank field returns at once and leaves the button
        // and the error line untouched.
        final String code = activationCodeText.getText().trim();
        if (code.isEmpty()) {
            return;
        }
        // The button stays disabled while the request is pending, so a second click cannot start
        // another sign-in; the completion handler enables it again whether or not sign-in worked.
        activateButton.setEnabled(false);
        errorLabel.setText("");
        // whenComplete may run on the thread that completes the future, so all widget work is
        // posted to the UI thread with asyncExec.
        getActivationWizard().getImportedLicense().signInWithCode(code).whenComplete((v, e) -> SwtUtils.asyncExec(() -> {
            // The page may be closed before sign-in finishes; touching a disposed widget would
            // throw, so the result is dropped.
            if (activateButton.isDisposed()) {
                return;
            }
            activateButton.setEnabled(true);
            // Success means the future finished without an exception; a later failed attempt sets
            // signedIn back to false and disables Next again.
            signedIn = e == null;
            if (!signedIn) {
                errorLabel.setText("The activation code was not accepted. Please sign in again or contact support.");
            }
            // The wrapped error text changes length, so the parent is laid out again to give the
            // label room.
            errorLabel.getParent().layout(true, true);
            // Makes the wizard query canFlipToNextPage again so that Next follows the new
            // signedIn.
            getContainer().updateButtons();
        }));
    }

    @Override
    public boolean canFlipToNextPage() {
        return signedIn;
    }

    @Override
    public void refresh() {
        // Every refresh puts the focus back in the code field.
        activationCodeText.setFocus();
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        return PageType.LoginPage;
    }
}
