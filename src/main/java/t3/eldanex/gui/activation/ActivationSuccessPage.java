/*
 * Fills the wizard's success page after activation: a logo, a title and a trial note, then a
 * separator, then a link paragraph whose text depends on whether a trial is running and whether
 * the base license is free. createContents builds the widgets with placeholder text, and the link
 * stays empty until refresh runs. refresh reads the license and the trial license, then either
 * sets the trial length or hides the trial note together with the separator. It finishes by
 * re-laying out the parent composite.
 */
package t3.eldanex.gui.activation;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.common.license.License;
import t3.common.license.trial.TrialLicense;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import t3.utils.gui.images.ImageKey;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ActivationSuccessPage extends AbstractWizardPage {
    private Composite contentComposite;
    private Label titleLabel;
    private Label trialLabel;
    private Label upgradeHint;
    private Link licenseLink;

    public ActivationSuccessPage(String pageName) {
        super(pageName);
    }

    @Override
    void createContents(@Nonnull Composite container) {
        contentComposite = new Composite(container, SWT.NONE);
        contentComposite.setLayout(GridLayoutBuilder.create().margins(30, 30, 30, 0).spacing(0, 15).build());
        contentComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        
        Composite cont1 = new Composite(contentComposite, SWT.NONE);
        cont1.setLayout(GridLayoutBuilder.create().columns(2).build());
        cont1.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        
        Label studioLogo = new Label(cont1, SWT.NONE);
        studioLogo.setImage(ImageRegistry.getImage(ImageKey.RegistrationSuccess));
        
        Composite cont2 = new Composite(cont1, SWT.NONE);
        cont2.setLayout(GridLayoutBuilder.create().build());
        cont2.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        
        titleLabel = (Label) SwtUtils.createTextControl(cont2, false);
        titleLabel.setText("Thank you for activating Quillon Desk");
        titleLabel.setFont(getTitleFont());
        
        trialLabel = new Label(cont2, SWT.NONE);
        trialLabel.setText("Your XX day full product trial is now active.");
        
        // The separator is kept as upgradeHint so that it can be hidden along with the trial note.
        upgradeHint = SwtUtils.createSeparator(contentComposite);
        
        licenseLink = (Link) SwtUtils.createTextControl(contentComposite, true);
        SwtUtils.addLinkListener(licenseLink);
    }

    /**
     * Hides both the trial note and the separator and excludes them from layout so that no gap is
     * left. The change shows only after a layout pass, which refresh runs at its end, and no path
     * in this class shows them again.
     */
    private void hideTrialNotes() {
        trialLabel.setVisible(false);
        ((GridData)trialLabel.getLayoutData()).exclude = true;
        upgradeHint.setVisible(false);
        ((GridData)upgradeHint.getLayoutData()).exclude = true;
    }
    
    @Override
    public void refresh() {
        final License license = AppInfo.getLicense();
        final License trial = AppInfo.getTrialLicense();

        titleLabel.setText("Thank you for activating Quillon Desk " + (license.isLicensed() ? "" : license.getEdition().displayString()));

        // Skips the trial-note update if either widget is already disposed, because SWT throws on
        // any access to a disposed widget.
        if (!SwtUtils.isAnyDisposed(new Widget[]{trialLabel, upgradeHint})) {
            // An enterprise license never shows the trial note, even when a trial is also active.
            if (license.isEnterprise()) {
                hideTrialNotes();
            }
            else if (trial.isLicensed()) {
                final int trialDays = ((TrialLicense) trial).getTrialDays();
                trialLabel.setText("Your " + trialDays + " day full product trial is now active.");
            }
            else {
                // Neither enterprise nor on a trial: hiding the notes keeps the placeholder "XX
                // day" text from being shown, and the case is logged.
                Logger.error("Couldn't update success login page correctly.");
                hideTrialNotes();
            }
        }

        // The link text follows the trial state rather than the enterprise check above, so an
        // enterprise license with an active trial still gets the trial wording here.
        if (trial.isLicensed()) {
            String ed = license.getEdition().displayString();

            // The purchase sentence comes first only for a free base license. Every trial case
            // ends with the sentence about switching to the base edition's display name.
            licenseLink.setText((license.isFree()
                ? "Once the trial ends, please <a href=\"" + ApplicationLinks.PURCHASE_URL + "\">purchase a license</a>, " +
                "or your copy will revert to the " + ed + " edition.\n\n"
                : "") +
                "Switch to " + ed + " at any time by disabling your trial in My License via the Help menu.");
        }
        else {
            licenseLink.setText("You can now use all the features of the " + license.getEdition().displayString() + " edition.");
        }

        // Re-layout the parent so the changed texts fit
        contentComposite.getParent().layout(true, true);
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        return PageType.Finish;
    }
}
