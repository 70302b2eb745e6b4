/*
 * A final wizard page saying that activation did not complete. The message is chosen afresh on
 * each refresh from whether AppInfo reports a valid license at that moment, so it tells the user
 * either to finish with the existing license or to go back and sign in again.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.AppInfo;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Shown when activation did not complete. With a valid licence already on this machine the
 * wizard can still finish; otherwise the user goes back and tries again.
 */
public class ActivationErrorPage extends AbstractWizardPage {
    private Label messageLabel;

    public ActivationErrorPage(String pageName) {
        super(pageName);
    }

    @Override
    void createContents(@Nonnull Composite container) {
        Composite mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30, 30, 30, 30).build());
        mainComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label title = (Label) SwtUtils.createTextControl(mainComposite, false);
        title.setText("Activation was not completed");
        title.setFont(getTitleFont());

        messageLabel = new Label(mainComposite, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.create().grab(true, false).hint(420, -1).build());
    }

    @Override
    public void refresh() {
        // With a valid license the user is sent to Finish; otherwise the text points to going back
        // or to the troubleshooting options.
        messageLabel.setText(AppInfo.hasValidLicense()
            ? "Your existing license stays active. Click Finish to continue."
            : "The product could not be activated. Go back to sign in again, or use the troubleshooting options.");
        // The two messages differ in length and the label wraps, so the parent is laid out again
        // to resize it.
        messageLabel.getParent().layout(true, true);
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        return PageType.Finish;
    }
}
