/*
 * Wizard page that always continues to the host wizard's resource page when the user moves to the
 * next page.
 */
package app.sharing.folder;

import org.eclipse.jface.wizard.IWizardPage;

import app.sharing.folder2.NewFolderSharePanel;

class ShareWizardPage extends NewFolderSharePanel {
    ShareWizardPage(SharedFolderWizard host) {
        this.host = host;
    }

    @Override
    public IWizardPage getNextPage() {
        return host.resourcePage;
    }

    final SharedFolderWizard host;
}
