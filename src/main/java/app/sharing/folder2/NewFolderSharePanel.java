/*
 * Wizard page for creating a new shared folder: a folder-name field is built above the inherited
 * invite section and access table, and the access list starts with the current account as an
 * accepted admin. The page has no share target and its permission is null, so the invite controls
 * always appear. Each edit stores the trimmed name in folderName, which canProceed and
 * getValidationError both check.
 */
package app.sharing.folder2;

import com.google.api.client.util.Strings;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import java.util.Optional;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import app.sharing.SharePermission;
import app.sharing.ShareRecipient;
import app.sharing.folder.TeamMemberItem;
import t3.utils.analytics.Analytics;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.gui.license.LicenseHelper;
import t3.utils.gui.dialogs2.ShellCheckException;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class NewFolderSharePanel extends ShareAccessPanel {
	private Text nameText;
	
	private String folderName;
	
	protected NewFolderSharePanel() {
		// There is no existing folder yet; an analytics event is logged each time this page is
		// constructed.
		super(null);
		this.folderName = "";
		final Analytics instance = Analytics.INSTANCE;
		instance.logCreateNewSharedFolder();
	}
	
	@Override
	protected void buildContent(final Composite page) {
		this.buildNameSection(page);
		SwtUtils.addSpacer(page);
		this.buildInviteSection(page);
		// The header is null because this page never calls buildAccessHeader.
		this.buildAccessTable(page, null);
	}
	
	protected void buildNameSection(final Composite page) {
		final Label label = new Label(page, SWT.NONE);
		label.setText("Enter a name for the shared folder");
		label.setFont(JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont"));
		label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		this.nameText = (Text) WidgetFactory2.TEXT.create(page);
		this.nameText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// Trimming turns a whitespace-only name into an empty one, so it fails validation.
		this.nameText.addModifyListener(modifyEvent -> this.folderName = this.nameText.getText().trim());
	}
	
	@Override
	protected SharePermission getCurrentPermission() {
		return null;
	}
	
	@Override
	protected String getInviteLabel() {
		return "Invite other people to join this folder";
	}
	
	@Override protected void loadExistingAccess() {
		// Replaces the remote load: the signed-in account becomes the only starting row, and its
		// email and key are null when no account details exist.
		final ShareRecipient shareRecipient = new ShareRecipient(Optional.ofNullable(AccountManager.INSTANCE.getAccountDetails()).map(AccountDetails::getEmail).orElse(null), SharePermission.ADMIN);
		shareRecipient.setName(LicenseHelper.getLicenseProvider().getHolder());
		shareRecipient.setUserId(Optional.ofNullable(AccountManager.INSTANCE.getAccountDetails()).map(AccountDetails::getKey).orElse(null));
		shareRecipient.setAccepted(true);
		this.accessRows.add(new TeamMemberItem(shareRecipient));
	}
	
	@Override
	public boolean canFlipToNextPage() {
		return true;
	}
	
	@Override
	public boolean canProceed() {
		if (!this.isPageReady()) {
			return false;
		}
		// The name checks run only when the field isn't blank; an empty name is also rejected by
		// getValidationError. A trimmed name of 126 characters exceeds the 125 limit and blocks
		// the page.
		if (!SwtUtils.isBlank(this.nameText)) {
			if (Strings.isNullOrEmpty(this.folderName)) {
				this.showError("Folder name cannot be empty");
				return false;
			}
			if (this.folderName.length() > 125) {
				this.showError(QueryFolderHelper.exceedsLengthMessage("folder"));
				return false;
			}
		}
		// Even with a valid name, the page can proceed only if a following page exists.
		return this.getNextPage() != null;
	}
	
	@Override
	public String getValidationError() throws ShellCheckException {
		if (this.folderName.isEmpty()) {
			return "Folder name cannot be empty";
		}
		return super.getValidationError();
	}
	
	public String getFolderName() {
		return this.folderName;
	}
}
