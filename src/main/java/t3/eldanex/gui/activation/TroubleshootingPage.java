/*
 * A wizard page with two links: one imports a license key through the activation wizard, and the
 * other opens the diagnostics fallback dialog from this page's shell. A result label reports a
 * successful import and is cleared on each refresh.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.diagnostics.DialogLauncher;
import t3.utils.gui.images.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Ways to activate when signing in through the browser doesn't work: import a licence key, or
 * change the proxy settings the licence service is reached through.
 */
public class TroubleshootingPage extends AbstractWizardPage {
    private Label resultLabel;

    public TroubleshootingPage(String pageName) {
        super(pageName);
    }

    @Override
    void createContents(@Nonnull Composite container) {
        Composite mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30, 30, 30, 30).build());
        mainComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label title = (Label) SwtUtils.createTextControl(mainComposite, false);
        title.setText("Troubleshooting options");
        title.setFont(getTitleFont());

        createLink(mainComposite, IconName.Info, "Import a license key", this::importLicense);
        createLink(mainComposite, IconName.Info, "Change the proxy settings",
            () -> DialogLauncher.showFallbackDialog(getShell()));

        resultLabel = new Label(mainComposite, SWT.WRAP);
        resultLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    }

    private void importLicense() {
        // Only a successful import writes the label; after a failed import the label keeps
        // whatever text it had.
        if (getActivationWizard().importLicense()) {
            resultLabel.setText("The license key was imported. Click Finish to continue.");
        }
        resultLabel.getParent().layout(true, true);
        // Runs after every import attempt, successful or not, so the wizard's buttons are
        // evaluated again.
        getContainer().updateButtons();
    }

    @Override
    public void refresh() {
        // Clears the result of an earlier import whenever the page is refreshed.
        resultLabel.setText("");
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        return PageType.ProductActivation;
    }
}
