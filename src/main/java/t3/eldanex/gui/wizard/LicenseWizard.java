/*
 * Drives the first-run license flow: EULA, product activation, account login and one of four
 * finish pages. addPages uses a LicenseState snapshot to decide whether the EULA page appears and
 * whether it is the only page. The pages navigate by reading the page fields set there. Finishing
 * records license acceptance for the current version, while Cancel exits the process instead. The
 * wizard also imports or deletes license files and exposes the login session created by
 * startActivation.
 */
package t3.eldanex.gui.wizard;

import java.nio.file.Path;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.common.auth.LoginSession;
import t3.common.license.LicenseManager;
import t3.common.license.dialogs.LicenseImportDialog;
import t3.eldanex.gui.activation.ActivationCodePage;
import t3.eldanex.gui.activation.ActivationErrorPage;
import t3.eldanex.gui.activation.ActivationIntroPage;
import t3.eldanex.gui.activation.ActivationLimitPage;
import t3.eldanex.gui.activation.ActivationSuccessPage;
import t3.eldanex.gui.activation.ActivationWarningPage;
import t3.eldanex.gui.activation.EulaPage;
import t3.eldanex.gui.activation.LoginPage;
import t3.eldanex.gui.activation.PageType;
import t3.eldanex.gui.activation.TroubleshootingPage;
import app.utils.AppDataLocations;
import app.utils.AppInfo;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs2.BaseWizard;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class LicenseWizard extends BaseWizard {

    /**
     * Read once, so if performFinish later saves acceptance, this instance still holds the old
     * values.
     */
    private final LicenseState licenseState = new LicenseState();
    private final LicenseManager licenseInfo = new LicenseManager();

    public ActivationIntroPage entryPage;
    public TroubleshootingPage activationResultPage;
    public ActivationCodePage loginPage;
    public LoginPage accountCheckPage;
    ActivationWarningPage installedFinishPage;

    public ActivationSuccessPage completePage;
    public ActivationErrorPage finishPage;
    ActivationLimitPage existingLicensePage;

    private LoginSession importedLicense;
    private Button cancelButton;


    @Override
    public String getWindowTitle() {
        return "Studio 3T: Let's get started!";
    }

    @Override
    public void addPages() {

        // hack to disable ESCAPE handling
        getShell().addListener(SWT.Traverse, event -> {
            if (event.detail == SWT.TRAVERSE_ESCAPE)
                event.doit = false;
        });

        EulaPage eulaPage = null;
        // The EULA page is added before any other page, so its bullet comes first in the left
        // column.
        if(!licenseState.isLicensed) {
            eulaPage = new EulaPage(PageType.Eula.getText());
            addPage(eulaPage);
        }

        // We're actually a post-install wizard, opened by mistake
        if (licenseState.isLicensed && licenseState.isPostInstall) {
            Logger.error("Post install wizard opened by mistake.");
        } else if (licenseState.isPostInstall) {
            return;
        }

        // Pages that share a PageType text share one bullet; with the EULA page present, this
        // order gives the bullets EULA, Product activation, Login / Registration, Finish.
        entryPage = new ActivationEntryPage(this, PageType.ProductActivation.getText(), eulaPage);
        addPage(entryPage);

        activationResultPage = new ActivationResultPage(this, PageType.ProductActivation.getText());
        addPage(activationResultPage);

        accountCheckPage = new AccountCheckPage(this, PageType.LoginPage.getText());
        addPage(accountCheckPage);

        loginPage = new LoginWizardPage(this, PageType.LoginPage.getText());
        addPage(loginPage);

        finishPage = new FinishPage(this, PageType.Finish.getText());
        addPage(finishPage);

        installedFinishPage = new InstalledFinishPage(this, PageType.Finish.getText());
        addPage(installedFinishPage);

        completePage = new CompletePage(this, PageType.Finish.getText());
        addPage(completePage);

        existingLicensePage = new ExistingLicenseFinishPage(this, PageType.Finish.getText());
        addPage(existingLicensePage);
    }

    @Override
    public boolean canFinish() {
        if (getContainer() != null) {
            IWizardPage currentPage = getContainer().getCurrentPage();

            // The EULA-only wizard can finish from the EULA page whenever that page allows it.
            if (licenseState.isPostInstall && !licenseState.isLicensed) {
                return currentPage instanceof EulaPage && ((EulaPage) currentPage).canFinish();
            }

            // Because && binds tighter than ||, only finishPage also needs
            // AppInfo.hasValidLicense(); the other three finish pages allow finishing on their
            // own.
            return Objects.equals(completePage, currentPage)
                    || Objects.equals(installedFinishPage, currentPage)
                    || Objects.equals(existingLicensePage, currentPage)
                    || Objects.equals(finishPage, currentPage)
                    && AppInfo.hasValidLicense();
        }

        // With no container yet, finishing is not restricted.
        return true;
    }

    @Override
    public boolean performFinish() {
        applyLicense();

        return true;
    }

    private void applyLicense() {
        String expectedVersion = AppInfo.getInstance().getVersion();

        // Stores acceptance for this exact version, which LicenseState reads on the next start;
        // save then persists it.
        AppPreferences.getInstance().setLicenseAccepted(expectedVersion);

        AppPreferences.getInstance().save();
    }


    public LicenseManager getLicenseInfo() {
        return licenseInfo;
    }

    public void startActivation() {
        importedLicense = new LoginSession();
        // Requires addPages to have created accountCheckPage, which stays null in the EULA-only
        // wizard.
        accountCheckPage.resetLoginState();
    }

    public LoginSession getImportedLicense() {
        return importedLicense;
    }

    public boolean importLicense() {

        // A managed license file blocks importing; after the error dialog the method returns
        // false.
        if (licenseInfo.hasLicenseFile()) {
            DialogUtils.showError(
                    getShell(),
                    "Cannot Import a New License",
                    "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired."
            );
        } else if (new LicenseImportDialog(getShell()).open() == 0) {
            AppInfo.reloadLicense();

            return true;
        }

        return false;
    }

    public void deleteLicenseFile() {
        Path licenseFile = AppDataLocations.getLicenseFile();

        // Deletes only when the preference allows it and a path exists; deleteQuietly ignores a
        // missing file or a failed delete.
        if (!AppPreferences.getInstance().shouldDeleteLicenseFile()) {
            return;
        }

        if (licenseFile == null) {
            return;
        }

        FileUtils.deleteQuietly(licenseFile.toFile());
    }

    @Override
    public void createExtraButtons(Composite parent) {
        parent.setLayout(GridLayoutBuilder.create().build());

        //Cancel button
        cancelButton = new Button(parent, SWT.PUSH);
        // Width hint of 92 with the default height.
        cancelButton.setLayoutData(GridDataBuilder.create().hint(92, -1).build());
        cancelButton.setText("Cancel");
        cancelButton.addSelectionListener(new CancelListener(this));
    }

    public void setCancelEnabled(boolean isEnabled) {
        // cancelButton is assigned in createExtraButtons.
        SwtUtils.setEnabled(cancelButton, isEnabled);
    }
}
