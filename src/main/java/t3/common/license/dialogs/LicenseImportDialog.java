/*
 * Collects a user's name, email and legacy license key, then validates and installs the key and
 * registers the user when Submit is pressed. createContent builds the form, prefilled from
 * AppPreferences. Each field's modify listener calls updateSubmitButton, which enables Submit only
 * while all four fields are non-empty. The paste buttons fill fields through
 * ClipboardPasteListener and PasteIntoFieldListener. okPressed closes the dialog only when
 * importLicense returns true; on every other path the form stays open.
 */
package t3.common.license.dialogs;

import static t3.utils.gui.images.IconName.Paste;

import java.util.function.Function;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.LicenseManager;
import t3.common.license.NoLicense;
import t3.common.license.RegistrationForm;
import t3.common.license3.ChartLabelHost;
import t3.common.license3.LegacyLicense;
import app.utils.ApplicationLinks;
import app.utils.TextUtils;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class LicenseImportDialog extends TrayDialog {
    private Text firstNameField;
    private Text lastNameField;
    private Text emailField;
    /**
     * Package-visible so ClipboardPasteListener can write the pasted key into it.
     */
    Text licenseKeyField;

    /**
     * Handles the key lookup, saving, installation and key matching used by importLicense.
     */
    private final LicenseManager licenseManager = new LicenseManager();

    public LicenseImportDialog(Shell parentShell) {
        super(parentShell);
        // With blocking open, open() returns only after the dialog closes; the shell style makes
        // it application-modal and resizable.
        setBlockOnOpen(true);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.RESIZE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // Zero-margin wrapper; the visible margins are set on mainContainer in createContent.
        container.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        createContent(container);

        return container;
    }

    protected void createContent(Composite parent) {
        final Composite mainContainer = new Composite(parent, SWT.NONE);
        mainContainer.setLayout(GridLayoutBuilder.create().margins(15, 15, 12, 5).build());
        mainContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final Composite headerComposite = new Composite(mainContainer, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.create().spacing(0, 8).build());
        headerComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Label header = new Label(headerComposite, SWT.NONE);
        header.setFont(FontFactory.getFont(
                FontKey.DIALOG_TITLE_MAIN_FONT,
                SwtUtils.getDisplay()));
        header.setText("Import a Studio 3T legacy license");

        Label label = new Label(headerComposite, SWT.WRAP);
        label.setLayoutData(GridDataBuilder.create()
                .grab(true, false).build());
        label.setText("To import your legacy license into Studio 3T, please type your details in the boxes below:");

        final Composite inputPanel = new Composite(mainContainer, SWT.NONE);
        inputPanel.setLayout(GridLayoutBuilder.create()
                .marginSize(0, 5)
                .columns(2)
                .build());
        inputPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Each field is prefilled from stored preferences, and a null preference leaves the field
        // empty.
        firstNameField = createLabeledField(inputPanel, "First Name", AppPreferences.getInstance().getFirstName());
        lastNameField = createLabeledField(inputPanel, "Last Name", AppPreferences.getInstance().getLastName());
        emailField = createLabeledField(inputPanel, "Email", AppPreferences.getInstance().getEmail());

        SwtUtils.addSpacer(mainContainer);

        final Composite licenseKeyPanel = new Composite(mainContainer, SWT.NONE);
        licenseKeyPanel.setLayout(GridLayoutBuilder.create()
                .columns(2)
                .build());
        licenseKeyPanel.setLayoutData(GridDataBuilder.create()
                .span(2, 1)
                .grab(true, true)
                .build());

        Label licenseKeyLabel = new Label(licenseKeyPanel, SWT.NONE);
        licenseKeyLabel.setText("License key:");
        licenseKeyLabel.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        final ToolBar licenseKeyToolBar = WidgetFactory2.TOOLBAR.create(licenseKeyPanel);
        final ToolItem licenseKeyPasteButton = new ToolItem(licenseKeyToolBar, SWT.PUSH);
        licenseKeyPasteButton.setImage(ImageRegistry.getImage(Paste));
        licenseKeyPasteButton.setToolTipText("Paste");
        // Gets the outer parent composite, whose shell owns the listener's information boxes.
        licenseKeyPasteButton.addSelectionListener(new ClipboardPasteListener(this, parent));

        // Multi-line with scroll bars, so a pasted key block keeps its line breaks.
        licenseKeyField = new Text(licenseKeyPanel, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        licenseKeyField.setLayoutData(GridDataBuilder.create()
                .span(2, 1)
                .grab(true, true)
                .build());
        // Courier at the field's current font height, so only the face changes and not the size.
        FontData fixedFontData = new FontData("Courier", licenseKeyField.getFont().getFontData()[0].getHeight(), SWT.NORMAL);
        licenseKeyField.setFont(new Font(parent.getDisplay(), fixedFontData));
        // Editing the key re-evaluates the Submit button like the other fields.
        licenseKeyField.addModifyListener(e -> updateSubmitButton());

        final Composite legalBlock = new Composite(mainContainer, SWT.NONE);
        legalBlock.setLayout(GridLayoutBuilder.create()
                .marginSize(0, 3)
                .build());
        legalBlock.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        Link legalText = new Link(legalBlock, SWT.NONE);
        legalText.setLayoutData(GridDataBuilder.create()
                .grab(true, false)
                .build());
        legalText.setText("Thanks for registering your license. We will retain your information for future license inquiries and license management. " +
                "We may also contact you in the future via email for customer service and sales purposes, e.g. to inform you about renewal and upgrade options. " +
                "You will be able to unsubscribe from such emails directly inside those emails or by letting us know at " + ApplicationLinks.CONTACT.getEmailAddress() + " at any time.\n\n" +
                "If you have any questions, please see our <a href=\"" + ApplicationLinks.PRIVACY_POLICY.getUrl() + "\">privacy policy</a> or contact us at " + ApplicationLinks.CONTACT.getEmailAddress() + ".");
        // Anchor clicks in the legal text reach openLink with the anchor's href as the event text.
        legalText.addSelectionListener(new LinkSelectionListener(this));

        // This spacer goes into the outer container below mainContainer, not inside it.
        SwtUtils.addSpacer(parent);
    }

    /**
     * Opens a link of the dialog's texts in the system browser.
     */
    void openLink(String url) {
        Program.launch(url);
    }

    /**
     * Adds a label in the left column of the two-column parent. The right column gets a composite
     * holding the text field and its own paste button. The field is returned for the caller to
     * keep.
     */
    private Text createLabeledField(Composite parent, String labelText, String initialValue) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(labelText + ":");

        final Composite inputComposite = new Composite(parent, SWT.NONE);
        inputComposite.setLayout(GridLayoutBuilder.create().spacing(3, 0).columns(2).build());
        inputComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final Text text = WidgetFactory2.TEXT.create(inputComposite);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        text.addModifyListener(e -> updateSubmitButton());

        // The null check matters because SWT rejects a null string in setText; a non-null value
        // also fires the modify listener.
        if (initialValue != null)
            text.setText(initialValue);

        final ToolBar toolBar = WidgetFactory2.TOOLBAR.create(inputComposite);
        toolBar.setLayoutData(GridDataBuilder.create().build());

        final ToolItem pasteButton = new ToolItem(toolBar, SWT.PUSH);
        pasteButton.setImage(ImageRegistry.getImage(Paste));
        pasteButton.setToolTipText("Paste");
        pasteButton.addSelectionListener(new PasteIntoFieldListener(this, text));

        return text;
    }

    @Override
    protected void okPressed() {
        // Submit closes the dialog only when the import succeeds; otherwise the form stays open
        // for another try.
        if (importLicense()) {
            super.okPressed();
        }
    }

    /**
     * Validates the email first, then looks up the normalized key. An invalid license is explained
     * by its type and yields false. A valid one is saved, installed and registered with the
     * entered name and email before true is returned.
     */
    private boolean importLicense() {
        String first = firstNameField.getText();
        String last = lastNameField.getText();
        String email = emailField.getText();
        // The key is normalized once, so lookup, install and the matchesKey check in the catch all
        // see the same string.
        String licenseKey = ChartLabelHost.normalizeKey(licenseKeyField.getText());

        EmailValidator v = EmailValidator.getInstance();

        // Checked before any license work, so an invalid email never triggers a lookup.
        if (!v.isValid(email)) {
            showError("Please enter a valid email address.");
            return false;
        }

        try {
            final License license = licenseManager.findLicenseForKey(licenseKey);
            if (!license.getStatus().isValid()) {
                // A NoLicense result is reported as no license found.
                if (license instanceof NoLicense) {
                    showError("We could not find any license on your system.");
                    return false;
                }

                // Unsupported status is tested before the LegacyLicense branch, so an unsupported
                // legacy license gets the unsupported message.
                if (license.getStatus().isUnsupported()) {
                    showError("This type of license is no longer supported in this version of Studio 3T");
                    return false;
                } else if (license instanceof LegacyLicense) {
                    // Perpetual legacy licenses get the expired message with their valid-until
                    // date; other legacy licenses get the renewal message.
                    if (((LegacyLicense) license).isPerpetualLicense()) {
                        showExpiredLicenseError((LegacyLicense) license);
                    } else {
                        showNewerVersionError();
                    }
                }

                // Any other invalid license type returns false without a dialog.
                return false;
            }

            // Steps run in order: save, install, then register. A throw at any step skips the rest
            // and lands in the catch blocks below.
            licenseManager.saveLicenses();
            licenseManager.installLicense(licenseKey);

            new RegistrationForm().register(first, last, email, license);

            return true;
        } catch (SecurityException e) {
            Logger.error(e, "import of the registered license failed");

            // A SecurityException from any step is treated as a damaged key, and the user is told
            // to copy the whole block including its --- markers.
            showError("Your license key seems to be corrupted. Make sure you have copied all text between and including the --- markers at the start and end of the license key.");
            return false;
        } catch (Exception e) {
            // Other failures show a message only when matchesKey is true for the key; otherwise
            // false is returned with no dialog.
            if (licenseManager.matchesKey(licenseKey)) {
                showError("This license key is only recognized by newer versions of Studio 3T.");
            }
            return false;
        }
    }

    private void showError(String errorMessage) {
        // The message goes into a wrapping Link so it may contain anchors, such as those built by
        // asLink in showExpiredLicenseError, and configureLink is applied to that Link. A single
        // OK button, at index 0, is the default.
        DialogUtils.showDialog(getShell(), "Error", (Function<Composite, Control>) input -> {
            final Composite container = new Composite(input, SWT.NONE);
            container.setLayout(GridLayoutBuilder.create()
                    .build());

            final Link messageLabel = new Link(container, SWT.WRAP);
            messageLabel.setLayoutData(GridDataBuilder.create()
                    .align(SWT.FILL, SWT.BEGINNING)
                    .grab(true, false)
                    .build());
            messageLabel.setText(errorMessage);
            SwtUtils.configureLink(messageLabel);

            return container;
        }, 1, new String[]{"OK"}, 0);
    }

    private void showExpiredLicenseError(LegacyLicense license) {
        // Both links carry the same source, medium, campaign and content values and differ only in
        // their target.
        final ApplicationLinks backToStudio3tLink = ApplicationLinks.PRICING
                .withSource("license-manager")
                .withMedium("dialog")
                .withCampaign("inapp")
                .withContent("expired-standalone-license-import");
        final ApplicationLinks salesLink = ApplicationLinks.SALES
                .withSource("license-manager")
                .withMedium("dialog")
                .withCampaign("inapp")
                .withContent("expired-standalone-license-import");
        showError("Thank you for using Studio 3T. This license expired on " + TextUtils.formatDate(license.getValidUntil()) + ".\n\n" +
                "To continue using Studio 3T, you will need to purchase a license key.\n" +
                "Please visit " + backToStudio3tLink.asLink("studio3t.com") + " to find out more about available licensing options.\n\n" +
                "If you need more time, please " + salesLink.asLink("reach our sales team") + " and we’ll help you out.");
    }

    private void showNewerVersionError() {
        showError("It looks like you are trying to use a version of Studio 3T which was released after the expiration date of your free updates period.\n\n" +
                "To continue using this version and future new versions of Studio 3T, you will need to renew your license. " +
                "Please email us at " + ApplicationLinks.RENEWALS + " to receive your renewal discount.");
    }

    private void updateSubmitButton() {
        // Stops early when SwtUtils.isDisposed reports any field, so modify events arriving after
        // the widgets are gone do not touch them.
        if (SwtUtils.isDisposed(firstNameField) ||
                SwtUtils.isDisposed(lastNameField) ||
                SwtUtils.isDisposed(emailField) ||
                SwtUtils.isDisposed(licenseKeyField)) {
            return;
        }
        // Whitespace counts as content here; the email format is only checked on submit.
        getButton(IDialogConstants.OK_ID)
                .setEnabled(!(firstNameField.getText().isEmpty()
                        || lastNameField.getText().isEmpty()
                        || emailField.getText().isEmpty()
                        || licenseKeyField.getText().isEmpty()));
    }

    @Override
    public void create() {
        // Buttons exist only after super.create(), so relabeling OK and the first enablement check
        // must come after it.
        super.create();
        getButton(IDialogConstants.OK_ID).setText("Submit");
        updateSubmitButton();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        final Image images[] = getParentShell().getImages();
        // The dialog reuses the parent shell's icons when it has any.
        if (null != images) {
            newShell.setImages(images);
        }
        
        newShell.setText("License Management - Import new license");

        // The minimum size equals the initial size, so the dialog can grow but cannot shrink below
        // it.
        newShell.setMinimumSize(getInitialSize());
    }

    @Override
    protected Point getInitialSize() {
        // 500 by 630 before SwtUtils scaling.
        return new Point(SwtUtils.scaleX(500), SwtUtils.scaleY(630));
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Rectangle parentBounds = getParentShell().getBounds();
        // Centers on the parent. For example, parent x 100, width 1200 and dialog width 500 give x
        // = (1200 - 500) / 2 + 100 = 450. A dialog wider than its parent is placed left of the
        // parent's edge.
        int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
        int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;

        return new Point(x, y);
    }
}
