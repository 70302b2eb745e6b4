package app.sharing.folder;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.wizard.IWizardPage;

import app.sharing.ShareTarget;
import app.sharing.folder2.SharePage;
import t3.sharing.cache.FolderCache;
import t3.sharing.service.InvitationService;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs2.BaseWizard;

/**
 * The "Create Shared Folder" wizard: the folder's name and members first, then the resources to
 * copy into it. Finishing creates the folder at the sharing service.
 */
public class SharedFolderWizard extends BaseWizard {

	private ShareWizardPage folderPage;
	SharePage resourcePage;

	public SharedFolderWizard() {
		setWindowTitle("Create Shared Folder");
	}

	@Override
	public void addPages() {
		folderPage = new ShareWizardPage(this);
		resourcePage = new SharePage() {
		};
		addPage(folderPage);
		addPage(resourcePage);
	}

	ShareWizardPage getFolderPage() {
		return folderPage;
	}

	@Override
	public boolean canFinish() {
		IWizardPage current = getContainer().getCurrentPage();
		return current == resourcePage && resourcePage.isPageComplete();
	}

	/**
	 * The wizard stays open when the service doesn't create the folder; a created folder is
	 * fetched with the user's other folders, so that the sharing tree shows it.
	 */
	@Override
	public boolean performFinish() {
		ShareTarget folder = InvitationService.createFolder(folderPage.getFolderName(), folderPage.getGrants(),
				resourcePage.collectEntries());
		if (folder == null) {
			DialogUtils.showError(getShell(), "Creating the shared folder failed",
					"The shared folder could not be created. Please try again later.");
			return false;
		}
		FolderCache.INSTANCE.setCacheOutdated();
		CompletableFuture.runAsync(FolderCache.INSTANCE::getSharedFolders);
		return true;
	}
}
