/*
 * Builds the wizard's closing page for an account that has used up its machine activations, and
 * fills its texts from the current license, the trial license and the stored usage token.
 * createContents lays out a logo next to a title and a trial note, then a separator, then a link
 * paragraph with a mail link to support. The texts set there are placeholders that refresh
 * overwrites. refresh writes to the label fields that createContents creates, so it must run after
 * it, and it ends by re-laying out the content so the new text lengths fit.
 */
package t3.eldanex.gui.activation;

import com.ibm.icu.text.RuleBasedNumberFormat;

import java.util.Locale;

import javax.annotation.Nonnull;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.license.License;
import t3.common.license.trial.TrialLicense;
import t3.common.license2.UsageTokenStore;
import app.utils.AppInfo;
import app.utils.ApplicationLinks;
import app.utils.TextUtils;
import t3.utils.gui.images.ImageKey;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ActivationLimitPage extends AbstractWizardPage {

    /**
     * Outer content area, kept as a field so refresh can re-lay it out after the texts change.
     */
    private Composite contentComposite;
    private Label titleLabel;
    private Label trialLabel;
    private Link instanceLabel;

    public ActivationLimitPage(String pageName) {
        super(pageName);
    }

    /* ------------------------------------------------------------
       AbstractWizardPage implementation
       ------------------------------------------------------------ */
    @Override
    void createContents(@Nonnull Composite container) {
        contentComposite = new Composite(container, SWT.NONE);
        contentComposite.setLayout(GridLayoutBuilder.create().margins(30, 30, 30, 0).spacing(0, 15).build());
        contentComposite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite cont1_1 = new Composite(contentComposite, SWT.NONE);
        cont1_1.setLayout(GridLayoutBuilder.create().columns(2).build());
        cont1_1.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());

        Composite cont1_1_1 = new Composite(cont1_1, SWT.NONE);
        cont1_1_1.setLayout(GridLayoutBuilder.create().build());
        cont1_1_1.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.TOP).build());

        Label studioLogo = new Label(cont1_1_1, SWT.NONE);
        studioLogo.setImage(ImageRegistry.getImage(ImageKey.RegistrationSuccessWithWarning));

        Composite cont1_1_2 = new Composite(cont1_1, SWT.NONE);
        cont1_1_2.setLayout(GridLayoutBuilder.create().build());
        cont1_1_2.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        // The cast relies on createTextControl returning a Label when its flag is false;
        // instanceLabel below passes true and is cast to Link.
        titleLabel = (Label) SwtUtils.createTextControl(cont1_1_2, false);
        titleLabel.setText("Thank you for activating Quillon Desk");
        titleLabel.setFont(getTitleFont());

        trialLabel = (Label) SwtUtils.createTextControl(cont1_1_2, false);
        trialLabel.setText("Your 30-day full product trial is now active. Switch to Free at any time by disabling your trial in the profile area of the Preferences.");

        SwtUtils.createSeparator(contentComposite);

        Composite composite = new Composite(contentComposite, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        instanceLabel = (Link) SwtUtils.createTextControl(composite, true);
        instanceLabel.setText("You have activated your last Quillon Desk instance. " +
            "Please note that logging into a further VM or machine will mean you are limited to using the Free edition only. " +
            "Please <a href=\"mailto:" + ApplicationLinks.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");

        // Adds the click handling for the anchor, since an SWT Link only displays its mailto
        // target and does not open it by itself.
        SwtUtils.addLinkListener(instanceLabel);
    }


    /* ------------------------------------------------------------
        Public methods
       ------------------------------------------------------------ */

    @Override
    public void refresh() {
        final License license = AppInfo.getLicense();
        // The edition name is appended only when the license reports that it is not licensed; a
        // licensed copy gets an empty suffix after the product name.
        titleLabel.setText("Thank you for activating Quillon Desk " + (license.isLicensed() ? "" : license.getEdition().displayString()));

        // The cast assumes that getTrialLicense returns a TrialLicense whenever it reports
        // licensed. The sentence names the current license's edition as the one to switch to.
        if (AppInfo.getTrialLicense().isLicensed()) {
            trialLabel.setText("Your " + ((TrialLicense) AppInfo.getTrialLicense()).getTrialDays() +
                " day full product trial is now active. Switch to " + AppInfo.getLicense().getEdition().displayString() +
                " at any time by disabling your trial in the profile area of the Preferences.");
        }
        else {
            // Hiding the label still leaves its space reserved in a GridLayout, so it is also
            // excluded from layout. That takes effect only with the layout call at the end of
            // refresh, and no later refresh shows the label again.
            trialLabel.setVisible(false);
            ((GridData) trialLabel.getLayoutData()).exclude = true;
        }

        // The count of taken machine slots is read again from the stored usage token on every
        // refresh.
        final int instanceCount = UsageTokenStore.getInstance().loadToken().getTakenMachineSlots();
        // The same count feeds the ordinal, the total and the pluralized noun, so three taken
        // slots read "your third of three Quillon Desk" followed by the noun pluralized for 3.
        instanceLabel.setText("You have activated your " + formatInstanceCount(instanceCount) + " Quillon Desk " + TextUtils.pluralize("instance", instanceCount) + ". " +
            "Please note that logging into a further VM or machine will mean you are limited to using the Free edition only. " +
            "Please <a href=\"mailto:" + ApplicationLinks.SUPPORT_EMAIL + "\">contact us</a> if you have any questions.");

        // Re-layout so the changed texts fit
        contentComposite.layout(true, true);
    }

    /**
     * Builds a new English ICU spellout formatter on each call and renders the count as an
     * ordinal, then the same number as a cardinal. For example, 3 gives "third of three" and 1
     * gives "first of one".
     */
    private String formatInstanceCount(int count) {
        RuleBasedNumberFormat nf = new RuleBasedNumberFormat(Locale.ENGLISH, RuleBasedNumberFormat.SPELLOUT);
        return nf.format(count, "%spellout-ordinal") + " of " + nf.format(count, "%spellout-cardinal");
    }

    @Override
    @Nonnull
    public PageType getPageType() {
        return PageType.Finish;
    }
}
