/*
 * A final wizard page with a title and a fixed message saying that this machine already uses the
 * account's license and telling the user to click Finish.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Ends the activation when the account's licence was already installed on this machine: nothing
 * new is activated, the installed licence goes on.
 */
public class ActivationWarningPage extends AbstractWizardPage {
    private Label messageLabel;

    public ActivationWarningPage(String pageName) {
        super(pageName);
    }

    @Override
    void createContents(@Nonnull Composite container) {
        Composite mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30, 30, 30, 30).build());
        mainComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Label title = (Label) SwtUtils.createTextControl(mainComposite, false);
        title.setText("Your license is already installed");
        title.setFont(getTitleFont());

        messageLabel = new Label(mainComposite, SWT.WRAP);
        messageLabel.setLayoutData(GridDataBuilder.create().grab(true, false).hint(420, -1).build());
    }

    @Override
    public void refresh() {
        // The text is set on refresh rather than at creation, so it is written each time the
        // wizard refreshes the page; unlike the error page, no relayout follows.
        messageLabel.setText("This machine already uses the license of your account. Click Finish to continue.");
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        // Has the same Finish page type as ActivationErrorPage.
        return PageType.Finish;
    }
}
