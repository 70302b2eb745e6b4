/*
 * Wizard page for choosing members and roles on a share target, keeping a reference to its owning
 * wizard.
 */
package app.sharing.folder;

import org.eclipse.jface.wizard.IWizardPage;

import app.sharing.ShareTarget;
import app.sharing.folder2.ShareAccessPanel;

/**
 * Page for selecting members and roles.
 * 
 * 
 */
class MemberSelectionPage extends ShareAccessPanel {
	final ShareFolderWizard owner;
    
    MemberSelectionPage(ShareFolderWizard owner, ShareTarget target) {
        super(target);
        this.owner = owner;
    }
    
    @Override
    public IWizardPage getNextPage() {
    	// Returning null means no page follows, so this page is always last.
    	return null;
    }
}
