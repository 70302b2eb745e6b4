/*
 * Shows the first product-activation screen: a title, a short explanation, and a two-column list
 * of steps whose second row depends on whether the license has expired. A troubleshooting link at
 * the bottom jumps straight to the wizard's activationResultPage. On refresh the page moves focus
 * to a dialog button and resets the wizard's login state through startActivation. It then starts a
 * background connectivity check whose future is kept in connectivityFuture.
 */
package t3.eldanex.gui.activation;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.pmw.tinylog.Logger;

import t3.common.license.client.LicenseClient;
import app.utils.ApplicationLinks;
import app.utils.ComponentDescriptor;
import app.utils.gui.PopupShells;
import t3.utils.gui.dialogs2.PageContext;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.Icons;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ActivationIntroPage extends AbstractWizardPage {
    /**
     * Set by refresh; each call replaces the previous future without cancelling it.
     */
    public ListenableFuture connectivityFuture;


    public ActivationIntroPage(String name) {
        super(name);
    }

    @Override
    void createContents(Composite rightPanel) {
        // Form with margins of 30 on every side; it grabs all free space so the link area below
        // can sit at the bottom.
        Composite wizardForm = new Composite(rightPanel, SWT.NONE);
        wizardForm.setLayout(
            GridLayoutBuilder.create()
                .spacing(-1, 15)
                .margins(30, 30, 30, 30)
                .build()
        );
        wizardForm.setLayoutData(
            GridDataBuilder.create().grab(true, true).build()
        );

        // title and description
        Composite headerComp = new Composite(wizardForm, SWT.NONE);
        headerComp.setLayout(
            GridLayoutBuilder.create()
                .verticalSpacing(13)
                .margins(0,0,5,0)
                .build()
        );
        headerComp.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        Label lTitle = (Label) SwtUtils.createLabel(headerComp, false);
        lTitle.setText("Activate your copy of Studio 3T/Studio 3T Free");
        lTitle.setFont(getTitleFont());

        ((Label) SwtUtils.createLabel(headerComp, false)).setText(
            "Studio 3T and Studio 3T Free require a simple two-step product activation. The process is as follows:"
        );

        // Two columns, an icon and then its text, so each step adds exactly two cells.
        Composite stepsComp = new Composite(wizardForm, SWT.NONE);
        stepsComp.setLayout(
            GridLayoutBuilder.create()
                .columns(2)
                .spacing(11, 15)
                .build()
        );
        stepsComp.setLayoutData(
            GridDataBuilder.create().grab(true, false).build()
        );

        // 3T account
        {
            (new Label(stepsComp, SWT.NONE)).setImage(
                Icons.get(IconName.RegistrationGetStartedMan)
            );

            Label label = (Label) SwtUtils.createLabel(stepsComp, false);
            label.setText("You will need your own 3T Account - Create one now for free, or log in with an existing account.");
        }

        // Filler placed between the account step and the license step.
        SwtUtils.createFiller(stepsComp, new Point(2, 1));

        // An expired license gets a purchase link instead of the trial notice; both branches add
        // one icon and one text control, so the two-column grid stays aligned.
        if (licenseInfo.isExpired()) {

            (new Label(stepsComp, SWT.NONE)).setImage(
                Icons.get(IconName.RegistrationGetStartedLicense)
            );

            Link purchaseStudio3TLink = new Link(stepsComp, SWT.NONE);
            purchaseStudio3TLink.setText(
                "Need a commercial license?" + "\n<a href=\"" + ApplicationLinks.PURCHASE_URL + "\">Purchase one here.</a>"
            );
            SwtUtils.enableBrowserLinks(purchaseStudio3TLink);


        } else {

            (new Label(stepsComp, SWT.NONE)).setImage(
                Icons.get(IconName.RegistrationGetStartedFireworks)
            );

            Label label = (Label) SwtUtils.createLabel(stepsComp, false);
            label.setText("Enjoy a 30-day trial of Studio 3T Ultimate. You can switch back to Studio 3T Free, or to your purchased edition at any time.");
            label.setLayoutData(
                GridDataBuilder.create().grab(true, false).build()
            );
        }

        Composite linkComp = new Composite(wizardForm, SWT.NONE);
        linkComp.setLayout(PopupShells.createZeroMarginLayout(1));
        linkComp.setLayoutData(
            GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.BOTTOM).build()
        );
        // Choosing the link shows activationResultPage directly rather than through getNextPage;
        // that page's Back then returns to entryPage.
        createLink(linkComp, null, "Troubleshooting options", () ->
            getContainer().showPage(getActivationWizard().activationResultPage));
    }

    @Override
    public void refresh() {
        ((PageContext) getActivationWizard().getContainer()).getButton(15).setFocus();
        // Creates a fresh LoginSession and clears the account-check page's login state, so coming
        // back to this page restarts activation.
        getActivationWizard().startActivation();

        // The check is submitted as a named task with the argument 30000; its return value is
        // discarded and the callable yields null.
        connectivityFuture =
        ComponentDescriptor.submit(() -> {
            //noinspection ResultOfMethodCallIgnored
            new LicenseClient().checkConnectivity(30000);
            return null;
        }, "License Manager connectivity check");

        // Success does nothing, and a failure is only logged, so a failed check does not change
        // this page.
        ComponentDescriptor.whenDone(
            connectivityFuture,
            (Consumer<Void>) result -> {},
            (Consumer<Throwable>) Logger::error
        );
    }

    @Nonnull
    @Override
    public PageType getPageType() {
        return PageType.ProductActivation;
    }
}
