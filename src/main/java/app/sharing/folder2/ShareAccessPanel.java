/*
 * Wizard page that lists who can access a shared folder and lets admins invite people by email.
 * buildContent lays out the invite row, a header and the access table, and building the table
 * loads the existing rows. Suggestions load in the background, and both the Invite button and
 * Enter call inviteFromInput, which adds a read-only row through addGrant unless that email is
 * already present. The static applyPermissions sends a permission list for a folder and warns on
 * failure.
 */
package app.sharing.folder2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.common.cloud.api.ApiResponse;
import app.sharing.ShareRecipient;
import app.sharing.ShareTarget;
import app.sharing.SharePermission;
import app.sharing.UserSuggestion;
import t3.sharing.service.InvitationService;
import app.sharing.folder.AccessListControl;
import app.sharing.folder.TeamMemberItem;
import app.utils.Platform;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs2.AbstractWizardPage;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class ShareAccessPanel extends AbstractWizardPage
{
	/**
	 * Created only in buildInviteSection, which skips it for non-admin permissions.
	 */
	protected Combo emailCombo;

	private ShareTarget sharedFolder;

	protected ToolItem inviteItem;

	protected AccessListControl accessTable;

	/**
	 * Shared, mutable row list: the table control receives it, addGrant and loadExistingAccess
	 * append to it, and getGrants and getAccessCount read it.
	 */
	protected List<TeamMemberItem> accessRows;

	/**
	 * Filled by a background task. The combo items are built from it in order, so a combo index is
	 * also an index into this list.
	 */
	private final List<UserSuggestion> suggestions = new ArrayList<>();

	/**
	 * Index of the picked suggestion, or -1 when the text was typed or later edited.
	 */
	private int selectedSuggestion = -1;

	protected ShareAccessPanel(ShareTarget folder)
	{
		super("");
		accessRows = new ArrayList<>();
		sharedFolder = folder;
	}

	@Override protected void createPageContent(Composite parent)
	{
		Composite page = new Composite(parent, SWT.NONE);
		page.setLayout(GridLayoutBuilder.create().build());
		page.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		buildContent(page);
	}

	protected void buildContent(Composite page)
	{
		// The spacer is added only when the invite controls were built.
		if (buildInviteSection(page))
		{
			SwtUtils.addSpacer(page);
		}
		Composite tableHeader = buildAccessHeader(page);
		buildAccessTable(page, tableHeader);
	}

	protected boolean buildInviteSection(Composite page)
	{
		SharePermission access = getCurrentPermission();

		// A null permission, meaning no target or a new folder, is treated like admin and gets the
		// invite controls.
		if (access != null && access != SharePermission.ADMIN)
		{
			// do not provide invite feature to non-admin users
			return false;
		}

		// The combo spans all columns but one and the last holds the toolbar, e.g. 3+1 on Linux
		// and 4+1 elsewhere.
		int cols = Platform.isLinux() ? 4 : 5;

		Composite container = new Composite(page, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().columns(cols).equalWidth(true).build());
		container.setLayoutData(GridDataBuilder.create().build());

		Label header = new Label(container, SWT.NONE);
		header.setText(getInviteLabel());
		header.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		header.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(cols, 1).grab(true, false).build());

		// Editable: an address may be typed as well as picked from the suggestions.
		emailCombo = new Combo(container, SWT.DROP_DOWN);
		emailCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(cols - 1, 1).grab(true, false).build());
		// Picking an item records its index, and a later text edit resets it, so inviteFromInput
		// uses a suggestion only while its text is untouched.
		emailCombo.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> selectedSuggestion = emailCombo.getSelectionIndex()));
		emailCombo.addModifyListener(event -> selectedSuggestion = -1);
		emailCombo.addTraverseListener(event ->
		{
			if (event.detail == SWT.TRAVERSE_RETURN)
			{
				inviteFromInput();
				// the dialog's default button (Next) isn't pressed by the same Enter
				event.doit = false;
			}
		});

		// load suggestions in the background
		CompletableFuture.supplyAsync(InvitationService::loadSuggestions)
				.thenAccept(list ->
				{
					// This runs off the UI thread; the combo items are replaced on the UI thread
					// afterwards.
					suggestions.addAll(list);
					SwtUtils.runInUi(emailCombo, () -> emailCombo.setItems(suggestions.stream().map(UserSuggestion::toString).toArray(String[]::new)));
				});

		ToolBar bar = (ToolBar) WidgetFactory2.TOOLBAR.create(container);
		bar.setLayout(GridLayoutBuilder.create().build());
		bar.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).span(1, 1).grab(true, false).build());
		inviteItem = new ToolItem(bar, SWT.PUSH);
		inviteItem.setText("&Invite person");
		inviteItem.setImage(ImageRegistry.get(IconName.Add));
		inviteItem.addSelectionListener(new InviteClickListener(this));
		return true;
	}

	protected String getInviteLabel()
	{
		return "Share this folder with other people";
	}

	protected Composite buildAccessHeader(Composite page)
	{
		Composite container = new Composite(page, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().build());
		container.setLayoutData(GridDataBuilder.create().build());

		Label accessLabel = new Label(container, SWT.NONE);
		// Only an admin sees the manage wording; read-only or null permission shows the view
		// wording.
		accessLabel.setText(getCurrentPermission() == SharePermission.ADMIN ? "Manage access to this folder" : "View access to this folder");
		accessLabel.setLayoutData(GridDataBuilder.create().build());
		accessLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		return container;
	}

	protected void buildAccessTable(Composite page, Composite tableHeader)
	{
		Composite tableContainer = new Composite(page, SWT.NONE);
		tableContainer.setLayout(GridLayoutBuilder.create().build());
		tableContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());

		accessTable = new AccessListControl(tableContainer, tableHeader, getCurrentPermission(), accessRows);
		// Every change reported by the table re-applies the full accessRows list.
		accessTable.setOnChange(batch -> refreshAccessTable());

		// Loading comes first. For an existing folder it is asynchronous, so the refresh shows the
		// current rows and the load callback updates the table again when results arrive.
		loadExistingAccess();
		refreshAccessTable();
	}

	protected void loadExistingAccess()
	{
		if (sharedFolder != null)
		{
			// The folder is identified to the service by its object id in hex.
			CompletableFuture.supplyAsync(() -> InvitationService.loadAccessList(sharedFolder.getObjectId().toHexString()))
					.thenAccept(list ->
					{
						// Rows are appended on the UI thread, the same thread on which addGrant
						// edits accessRows.
						SwtUtils.runInUi(accessTable, () ->
						{
							for (ShareRecipient r : list)
							{
								accessRows.add(new TeamMemberItem(r));
							}
							accessTable.updateItems(accessRows);
						});
					});
		}
	}

	protected SharePermission getCurrentPermission()
	{
		return sharedFolder != null ? sharedFolder.getPermission() : null;
	}

	public void setEnabled(boolean isEnabled)
	{
		emailCombo.setEnabled(isEnabled);
		inviteItem.setEnabled(isEnabled);
		accessTable.setEnabled(isEnabled);
	}

	public String getEmail()
	{
		return emailCombo.getText();
	}

	private boolean isValidEmail()
	{
		return EmailValidator.getInstance().isValid(getEmail());
	}

	protected void inviteFromInput()
	{
		// A picked suggestion wins over the typed text, and its recipient gets read-only rights.
		// Otherwise the text must pass the commons email validator, or an error dialog is shown.
		if (selectedSuggestion != -1 && !suggestions.isEmpty())
		{
			ShareRecipient r = suggestions.get(selectedSuggestion).getRecipient();
			r.setRight(SharePermission.READONLY);
			addGrant(r);
		}
		else if (isValidEmail())
		{
			addGrant(new ShareRecipient(getEmail(), SharePermission.READONLY));
		}
		else
		{
			showError("Enter a valid email address.");
		}
	}

	private void addGrant(ShareRecipient r)
	{
		String email = r.getEmail();
		// The duplicate check compares each existing row's account email ignoring case, so an
		// address that differs only in capitals is rejected.
		if (accessRows.stream().anyMatch(a -> a.copyAccount().getEmail().equalsIgnoreCase(email)))
		{
			showError("This folder is already shared with provided email address. " +
					"Please check again or update the access rights in the table below.");
		}
		else
		{
			TeamMemberItem row = new TeamMemberItem(r);
			accessRows.add(row);
			// Clearing the input fires the modify listener, which resets selectedSuggestion to -1.
			emailCombo.setText("");
			refreshAccessTable();
		}
	}

	private void refreshAccessTable()
	{
		accessTable.setEntries(accessRows);
	}

	protected void showError(String text)
	{
		// The message is placed in a wrapping Link fitted to the dialog, which has a single OK
		// button.
		DialogUtils.showDialog(getShell(), "Error", (Function<Composite, Composite>) (Composite c) ->
		{
			Composite content = new Composite(c, SWT.NONE);
			content.setLayout(GridLayoutBuilder.create().build());

			Link link = new Link(content, SWT.WRAP);
			link.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
			link.setText(text);
			SwtUtils.fitLink(link);
			return content;
		}, 1, new String[] { "OK" }, 0);
	}

	public List getGrants()
	{
		// Returns each row's copyAccount result, in row order.
		return accessRows.stream().map(TeamMemberItem::copyAccount).collect(Collectors.toList());
	}

	public int getAccessCount()
	{
		return accessRows.size();
	}

	public static boolean applyPermissions(ShareTarget folder, List permissions, Consumer callback, Shell shell)
	{
		ApiResponse response = InvitationService.updatePermissions(folder.getObjectId().toHexString(), permissions, callback);
		// Any status above 300, or no response at all, counts as failure. A 429 gets a retry-later
		// warning and any other failure gets an administrator hint. Warnings run through runOnUi
		// on the shell, and the method returns false.
		if (response == null || response.getStatusCode() > 300)
		{
			if (response != null && response.getStatusCode() == 429) {
				SwtUtils.runOnUi(shell, () -> DialogUtils.showWarning(shell, "Setting permissions failed", "Too many requests. Please try again later."));
			} else {
				SwtUtils.runOnUi(shell, () -> DialogUtils.showWarning(shell, "Setting permissions failed",
						"The given permissions could not be applied to the folder \"" + folder.getName()
								+ "\". Please make sure there's at least one administrator."));
			}
			return false;
		}
		return true;
	}
}
