package app.sharing.folder;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;

import t3.eldanex.mongodb.app.ExceptionGuard;
import app.sharing.ShareTarget;
import app.sharing.SharePermission;
import app.sharing.folder2.ShareAccessPanel;
import t3.utils.gui.dialogs2.BaseWizard;
import t3.utils.analytics.Analytics;

/**
 * Special implementation of BaseWizard for the wizard that lets you
 * manage member roles on a shared folder.
 * 
 *
 */
public class ShareFolderWizard extends BaseWizard {
	private ShareAccessPanel membersPage;
	private final ShareTarget request;

	public ShareFolderWizard(ShareTarget request) {
		this.request = request;
		// ManageAccessDialog enables Next by the user's role, so the one page has the navigation buttons.
		setForcePreviousAndNextButtons(true);
		
		Analytics.INSTANCE.logManageUserRoleForSharedFolderOpened();
	}
	
	@Override
	public void addPages() {
		// Return would otherwise activate the dialog's default button; blocking it keeps Enter
		// from finishing the wizard.
		getShell().addListener(SWT.Traverse, event -> {
			// Block RETURN key traversal in the dialog's shell.
			if (event.detail == SWT.TRAVERSE_RETURN) {
				event.doit = false;
			}
		});
		
		membersPage = new MemberSelectionPage(this, request);
		addPage(membersPage);
	}
	
	@Override
	public boolean performFinish() {
		// For admins, the page is disabled while changes apply under a busy cursor, and the wizard
		// closes only if they succeed.
		if (request.getPermission() == SharePermission.ADMIN) {
			IWizardPage currentPage = getContainer().getCurrentPage();
			if (currentPage instanceof ShareAccessPanel) {
				ShareAccessPanel page = (ShareAccessPanel) currentPage;
				page.setEnabled(false);
				AtomicBoolean ok = new AtomicBoolean();
				// ok stays false unless applyChanges completes and returns true, which keeps the
				// wizard open.
				BusyIndicator.showWhile(getShell().getDisplay(), () -> ExceptionGuard.run(() ->
					ok.set(applyChanges())));
				page.setEnabled(true);
				return ok.get();
			}
		}

		return super.performFinish();
	}
	
	private boolean applyChanges() {
		// Collect exception types encountered upon error
		ArrayList<String> errors = new ArrayList<>();
		// Only exceptions with a cause are recorded, by the cause's class name; others leave no
		// entry.
		Consumer<Exception> errorConsumer = e -> {
			// Log exception type in analytics data
			if (e.getCause() != null) {
				errors.add(e.getCause().getClass().getName());
			}
		};
		
		boolean result = ShareAccessPanel.applyPermissions(request, membersPage.getGrants(), 
				errorConsumer, getShell());
		// Logged for both outcomes, together with the collected names.
		Analytics.INSTANCE.logUserRoleChangedForSharedFolder(result, errors);
		return result;
	}
}
