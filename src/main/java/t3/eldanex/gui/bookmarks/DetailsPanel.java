/*
 * Shows details for the selected node of a saved-query tree by switching an inner host composite
 * between a details page and an info page with a StackLayout. The details page has a header (type
 * icon, name, description) above a second StackLayout that shows one of three sub-panels: status
 * fields for a saved query, a shared-folder panel with creation time and members, or fixed text
 * for the root of locally saved queries. Callers pick the sub-panel with showSection and then fill
 * it with updateFolder for folders or showResourceInfo for saved queries, while showMessage swaps
 * to the info page. Member lists load off the UI thread and are applied back on it only if that
 * folder is still the latest one requested.
 */
package t3.eldanex.gui.bookmarks;

import com.google.common.base.Joiner;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import java.util.Optional;
import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.sql.QueryBookmark;
import app.sharing.Connection2;
import app.sharing.SharePermission;
import app.sharing.ShareTarget;
import app.share.ui.SharedItem;
import app.query.tree.ResourceSection;
import app.query.tree.FolderNode;
import app.query.tree.QueryNode;
import app.query.tree.RootNode;
import app.query.tree.SavedQueryNode;
import app.query.tree.TreeNode;
import t3.sharing.service.InvitationService;
import app.utils.Feature;
import app.utils.Platform;
import t3.utils.collectionview.QueryBookmarkType;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.time.TimeFormatter;

public class DetailsPanel extends Composite {
	/**
	 * Switches host between detailsPane and infoPanel: showSection puts detailsPane on top and
	 * showMessage puts infoPanel on top.
	 */
	private StackLayout stack;
	private Composite host;

	private Composite infoPanel;
	private Label infoText;
	
	private Label typeIcon;
	private Label typeName;
	private Label typeDescription;
	private Label createdByValue;
	private Label statusText;
	private Label statusIcon;
	private Label createdOnValue;
	private Label modifiedOnValue;
	private Label modifiedByValue;
	
	private Label dummy;
	private Composite detailsPane;
	/**
	 * showSection casts this pane's layout to StackLayout, so the StackLayout set at the end of
	 * buildDetailsPanel must stay.
	 */
	public Composite memberPane;
	private Composite sharedFolderPane;
	private Composite statusPane;
	private Composite savedQueryPane;
	private Label managersValue;
	private Label createdOnMembersValue;
	private Label teamMembersValue;
	private Link editMembersLink;

	Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);

	/**
	 * The folder most recently passed to updateMembers; its async callbacks compare against it by
	 * identity to drop stale results.
	 */
	ShareTarget currentFolder;

	/**
	 * Both link texts carry the same href, so only the visible label changes with the user's edit
	 * rights.
	 */
	private final String editMembersHtml = "<a href=\"edit-members\">Add/Edit members</a>";
	private final String viewMembersHtml = "<a href=\"edit-members\">View members</a>";
	
	public DetailsPanel(Composite parent) {
		super(parent, SWT.NONE);
		this.setLayout(GridLayoutBuilder.swtDefaults().numColumns(1).extendedMargins(8, 8, 5, 8).create());
		this.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		// Draws a border around the panel on every paint.
		this.addPaintListener((e) -> SwtUtils.paintBorder(e.gc, this));
		
		buildLayout();
	}
	
	/**
	 * Builds both pages before calling showSection(null), which needs stack, host and memberPane
	 * to be set. The panel therefore starts on the details page with the status sub-panel showing.
	 */
	public void buildLayout() {
		stack = new StackLayout();
		this.host = new Composite(this, SWT.NONE);
		host.setLayout(stack);
		host.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		
		buildDetailsPanel(host);
		buildInfoPanel(host);
		
		showSection(null);
	}

	/**
	 * The info page holds an info icon, a fixed title and a wrapping infoText label that starts
	 * empty and is filled by showMessage.
	 */
	private void buildInfoPanel(Composite parent) {
		infoPanel = new Composite(parent, SWT.NONE);
		infoPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(8, 8).spacing(16, 16).create());
		infoPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		Label iconPlaceHolder = new Label(infoPanel, SWT.NONE);
		
		iconPlaceHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, 128).create());
		iconPlaceHolder.setImage(ImageRegistry.getImage(IconName.Info));
		Label title = new Label(infoPanel, SWT.NONE);
		title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.CENTER, 128).create());
		title.setText("Info is not available");
		infoText = new Label(infoPanel, SWT.WRAP);
		infoText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.BEGINNING, 128).create());
		infoText.setText("");
	}

	/**
	 * The sub-panels are all created as children of memberPane, and the StackLayout is set only
	 * after they exist. Its first top control is statusPane.
	 */
	private void buildDetailsPanel(Composite parent) {
		detailsPane = new Composite(parent, SWT.NONE);
		detailsPane.setLayout(GridLayoutBuilder.swtDefaults().margins(0, 0).create());
		detailsPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
		// Resize events on detailsPane go to a listener built with this panel.
		detailsPane.addControlListener(new ControlResizeForwarder(this));
		
		buildHeader(detailsPane);
		
		SwtUtils.addSeparator(detailsPane);
		
		memberPane = new Composite(detailsPane, SWT.NONE);
		memberPane.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
		
		statusPane = buildStatusPanel(memberPane);

		sharedFolderPane = buildSharedFolderPanel(memberPane);

		savedQueryPane = buildSavedQueryPanel(memberPane);

		StackLayout layout = new StackLayout();
		memberPane.setLayout(layout);
		layout.topControl = statusPane;
	}

	private Composite buildStatusPanel(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		composite.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 5).create());
		buildStatusFields(composite);
		
		return composite;
	}

	/**
	 * Before any members load, this panel shows "Unavailable" as the creation time, "Me" as
	 * manager and an empty team list, and updateMembers replaces these values.
	 */
	private Composite buildSharedFolderPanel(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
		composite.setLayout(GridLayoutBuilder.fillDefaults().spacing(5, 5).create());
		Label createdOn = new Label(composite, SWT.NONE);
		createdOn.setText("Created on");
		createdOn.setFont(boldFont);
		createdOn.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		createdOnMembersValue = new Label(composite, SWT.NONE);
		createdOnMembersValue.setText("Unavailable");
		createdOnMembersValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		Label folderManagers = new Label(composite, SWT.NONE);
		folderManagers.setText("Folder managers");
		folderManagers.setFont(boldFont);
		folderManagers.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL,
				SWT.FILL).grab(true, false).create());
		managersValue = new Label(composite, SWT.WRAP);
		managersValue.setText("Me");
		managersValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		Label teamMembers = new Label(composite, SWT.NONE);
		teamMembers.setText("Team members");
		teamMembers.setFont(boldFont);
		teamMembers.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		teamMembersValue = new Label(composite, SWT.WRAP);
		teamMembersValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		editMembersLink = new Link(composite, SWT.NONE);
		editMembersLink.setText(editMembersHtml);
		// The link text switches between editing and viewing members in updateMembers, but it is
		// wired to the same listener in both cases.
		editMembersLink.addSelectionListener(new EditMembersLinkListener(this));
		return composite;
	}

	/**
	 * Uses a two-column grid: the icon spans three rows in the first column, the name spans two
	 * rows beside it, and the description falls in the second column below the name.
	 */
	private void buildHeader(Composite parent) {
		Composite head = new Composite(parent, SWT.NONE);
		head.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		head.setLayout(GridLayoutBuilder.fillDefaults().equalWidth(false).numColumns(2).spacing(5, 5).create());
		typeIcon = new Label(head, SWT.NONE);
		typeIcon.setImage(ImageRegistry.getImage(IconName.GlobalToolBarAggregation));
		typeIcon.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.CENTER, SWT.CENTER).span(1, 3).create());
		typeName = new Label(head, SWT.WRAP);
		typeName.setFont(boldFont);
		typeName.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 2).grab(true, true).create());
		
		typeDescription = new Label(head, SWT.WRAP);
	}

	/**
	 * Static page for the root of local saved queries: fixed description text and a "Created by"
	 * value of "Automatic".
	 */
	private Composite buildSavedQueryPanel(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
		composite.setLayout(GridLayoutBuilder.swtDefaults().spacing(5, 5).create());
		Label desc = new Label(composite, SWT.WRAP);
		desc.setText("This folder stores your saved queries locally.\n\n"
				+ "To share your resources with your team or with other users, create a new shared folder or send them using Quick Share.");
		desc.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		
		Label createdBy = new Label(composite, SWT.NONE);
		createdBy.setText("Created by");
		createdBy.setFont(boldFont);
		createdBy.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

		// This label is local to the method, so later updates through the createdByValue field
		// never reach it.
		Label createdByValue = new Label(composite, SWT.NONE);
		createdByValue.setText("Automatic");
		createdByValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		
		return composite;
	}

	/**
	 * Always shows the details page and then picks a sub-panel. A null node or a SavedQueryNode
	 * shows status fields, a FolderNode shows the shared-folder panel, and a RootNode shows the
	 * saved-query text. Any other node type leaves the previous sub-panel on top.
	 */
	public void showSection(TreeNode treeEntry) {
		stack.topControl = detailsPane;
		StackLayout memberStack = (StackLayout)memberPane.getLayout();
		if (treeEntry != null && !(treeEntry instanceof SavedQueryNode)) { 
			if (treeEntry instanceof FolderNode) {
				memberStack.topControl = sharedFolderPane;
			} else if (treeEntry instanceof RootNode) {
				memberStack.topControl = savedQueryPane;
			}
		} else {
			memberStack.topControl = statusPane;
		}
		// A StackLayout change of topControl takes effect only after a layout pass, hence the deep
		// relayout of host.
		host.layout(true, true);
	}

	final void resizeContent() {
		// leave room for a visible vertical scroll bar, except on macOS
		int scrollSize = 0;
		if (!Platform.isMac() && detailsPane.getVerticalBar() != null && detailsPane.getVerticalBar().isVisible()) {
			scrollSize = detailsPane.getVerticalBar().getSize().x;
		}
		// For example, with a panel 300 wide and a visible 15-pixel bar, memberPane becomes 283
		// wide. Its height is its own preferred height, because -1 is SWT.DEFAULT for both hints.
		int contentWidth = getSize().x - 2;
		memberPane.setSize(contentWidth - scrollSize, memberPane.computeSize(-1,-1).y);
		memberPane.layout(true, true);
	}
	/**
	 * Builds the label/value rows of the status sub-panel. When TEAM_SHARING is disabled, only the
	 * "Last modified on" pair is created, and statusIcon, statusText, createdOnValue,
	 * createdByValue and modifiedByValue are left unassigned. updateDetails checks each of them
	 * with SwtUtils.isDisposed before writing.
	 */
	private void buildStatusFields(Composite parent) {
		if (Feature.TEAM_SHARING.isEnabled()) {
			Label status = new Label(parent, SWT.NONE);
			status.setText("Status");
			status.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			status.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

			// Icon and text sit side by side in a nested two-column grid, so updateDetails can
			// hide the icon and let the text shift over.
			Composite statusComposite = new Composite(parent, SWT.NONE);
			statusComposite.setLayout(GridLayoutBuilder.swtDefaults()
					.numColumns(2)
					.create());

			statusIcon = new Label(statusComposite, SWT.NONE);
			statusIcon.setImage(ImageRegistry.getImage(IconName.SliderDotEnabled));
			statusIcon.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
			
			statusText = new Label(statusComposite, SWT.NONE);
			statusText.setText("Ready");
			statusText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

			Label createdOn = new Label(parent, SWT.NONE);
			createdOn.setText("Created on");
			createdOn.setFont(boldFont);
			createdOn.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
			
			createdOnValue = new Label(parent, SWT.NONE);
			createdOnValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
			
			Label createdBy = new Label(parent, SWT.NONE);
			createdBy.setText("Created by");
			createdBy.setFont(boldFont);
			createdBy.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());

			createdByValue = new Label(parent, SWT.NONE);
			createdByValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		}
		Label modifiedOn = new Label(parent, SWT.WRAP);
		modifiedOn.setText("Last modified on");
		modifiedOn.setFont(boldFont);
		modifiedOn.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		
		modifiedOnValue = new Label(parent, SWT.WRAP);
		modifiedOnValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		if (Feature.TEAM_SHARING.isEnabled()) {
			Label modifiedBy = new Label(parent, SWT.NONE);
			modifiedBy.setText("Last modified by");
			modifiedBy.setFont(boldFont);
			modifiedBy.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
			
			modifiedByValue = new Label(parent, SWT.NONE);
			modifiedByValue.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
		}
	}
	
	/**
	 * Works only for a FolderNode and ignores any other node.
	 */
	private void updateMembers(QueryNode item) {
		if (item instanceof FolderNode) {
			ShareTarget folder = ((FolderNode) item).getFolder();
			// The UI callback skips its update unless this folder is still the one requested
			// most recently.
			currentFolder = folder;
			// The member list is fetched on a pool thread (CompletableFuture's default executor),
			// so the UI thread is not blocked.
			CompletableFuture.supplyAsync(() -> {
				return InvitationService.getMembers(folder.getObjectId().toHexString());
			}).thenAccept((users) -> {
				List<String> admins = new ArrayList<>();
				List<String> otherMembers = new ArrayList<>();
				
				// Every member goes into the team list, shown by name or by email when the name is
				// empty. ADMIN members are also added to the managers list. For example, an admin
				// named "Ann" plus a member with an empty name give team "Ann, <that member's
				// email>" and managers "Ann".
				users.forEach(u -> {
					otherMembers.add(u.getName().isEmpty() ? u.getEmail() : u.getName());
					if (u.getRight().equals(SharePermission.ADMIN)) {
						 admins.add(u.getName() != null && !u.getName().isEmpty() ? u.getName() : 
							 (u.getEmail() != null ? u.getEmail() : "popeye"));
					}
				});
				
				// Widget updates must run on the SWT UI thread, so the results are posted there
				// through sharedFolderPane.
				SwtUtils.runOnUiThread(sharedFolderPane, () -> {
					// A later updateMembers call replaces currentFolder, so a slower earlier fetch
					// ends here instead of overwriting newer data.
					if (currentFolder != folder) {
						return;
					}
					if (!SwtUtils.isDisposed(createdOnMembersValue)) {
						if (currentFolder.getObjectId() != null) {
							// The folder's creation time comes from its object id's timestamp,
							// read as seconds since the epoch.
							Instant folderCreationTime = Instant.ofEpochSecond(currentFolder.getObjectId().getTimestamp());
							createdOnMembersValue.setText(TimeFormatter.format(folderCreationTime));
						}
					}
					String joinedOthers = Joiner.on(", ").join(otherMembers);
					String joinedAdmins = Joiner.on(", ").join(admins);
					teamMembersValue.setText(joinedOthers);
					managersValue.setText(joinedAdmins);
					editMembersLink.setText(item.canEdit() ? editMembersHtml : viewMembersHtml);
					this.layout(true, true);
				});
			}).exceptionally(ex -> {
				SwtUtils.runOnUiThread(sharedFolderPane, () -> {
					if (currentFolder == folder && !SwtUtils.isDisposed(teamMembersValue)) {
						teamMembersValue.setText("Unavailable");
						managersValue.setText("Unavailable");
						this.layout(true, true);
					}
				});
				// The recovered future holds Void, so null is the only possible result.
				return null;
			});
		}
	}

	/**
	 * The header updates at once, while the member fields fill in later when the asynchronous
	 * fetch completes.
	 */
	public void updateFolder(QueryNode folderNode) {
		updateHeader(folderNode);
		updateMembers(folderNode);
	}

	public void showResourceInfo(SavedQueryNode savedQueryNode) {
		Connection2 share = (Connection2) savedQueryNode.getResource();
		if (share != null) {
			// A resource with an id counts as remote, and that switches the fallbacks in
			// updateDetails from "Me" to "Unavailable".
			boolean remoteQuery = share.getId() != null;
			updateTypeIcon(share);
			updateDetails(savedQueryNode, share, remoteQuery);
			
		} else {
			showMessage("Resource info is unavailable");
		}
		this.layout(true);
	}

	/**
	 * Fills the status sub-panel. Each value falls back to "Unavailable", or to "Me" for a local
	 * item, when data is missing.
	 */
	private void updateDetails(SavedQueryNode item, SharedItem share, boolean remoteQuery) {
		if (!SwtUtils.isDisposed(createdOnValue)) {
			createdOnValue.setText(share.getCreatedInstant() != null ? 
					TimeFormatter.format(share.getCreatedInstant()) : 
						"Unavailable");
		}
		if (!SwtUtils.isDisposed(createdByValue) && share instanceof Connection2) {
			Connection2 connectionShare = (Connection2) share;
				createdByValue.setText(
						connectionShare.getCreator() != null ? 
								connectionShare.getCreator().getDisplayName() : 
								(remoteQuery ? "Unavailable" : "Me"));
		}
		// For a folder this is the latest change among all descendants, and for a single item it
		// is its own metadata.
		Pair<Instant, String> details = findLatestModified(item);
		if (!SwtUtils.isDisposed(modifiedOnValue)) {
			modifiedOnValue.setText(details != null && details.getFirst() != null ? 
					TimeFormatter.format(details.getFirst()) : "Unavailable");
		}
		if (!SwtUtils.isDisposed(modifiedByValue)) {
			// Shows "Me" when the modifier equals the signed-in account's email. With no account
			// details, the comparison is against null and never matches. Without a modifier, the
			// value is "Unavailable" for remote items and empty folders and "Me" otherwise.
			modifiedByValue.setText(
					details != null && details.getSecond() != null ? 
							details.getSecond().equals(Optional.ofNullable(AccountManager.INSTANCE.getAccountDetails()).map(AccountDetails::getEmail).orElse(null)) ? "Me" : details.getSecond() : 
								(remoteQuery || item.isFolder() && item.getChildren().isEmpty() ? "Unavailable" : "Me"));
		}
		
		// Priority is a lock first, then folder, then ready. Setting exclude on the icon's
		// GridData removes it from the grid so the text takes its place, and the parent relayout
		// below applies that change.
		if (!SwtUtils.isDisposed(statusText) && !SwtUtils.isDisposed(statusIcon)) { 
			SharedItem share2 = item.getResource();
			if (share2 instanceof Connection2 && ((Connection2)share2).getLock() != null) {
				statusText.setText("Locked");
				statusIcon.setImage(ImageRegistry.getImage(IconName.LockLocked));
				((GridData)statusIcon.getLayoutData()).exclude = false;
				statusIcon.setVisible(true);
			} else if (item.isFolder()) {
				statusIcon.setImage(null);
				statusText.setText("Unavailable");
				((GridData)statusIcon.getLayoutData()).exclude = true;
				statusIcon.setVisible(false);
			} else {
				statusText.setText("Ready");
				statusIcon.setImage(ImageRegistry.getImage(IconName.SliderDotEnabled));
				((GridData)statusIcon.getLayoutData()).exclude = false;
				statusIcon.setVisible(true);
			}
			statusIcon.getParent().layout(true, true);
		}
		
	}

	// For folders, the most recent modification among all descendants
	@SuppressWarnings("unchecked")
	private Pair<Instant, String> findLatestModified(ResourceSection node) {
		// Returns null for a folder with no ResourceSection children. The first child is taken even if
		// its time is null, then replaced by any child with a later non-null time. For example,
		// children modified at 10:00 and 12:00 yield the 12:00 pair.
		Pair<Instant, String> updated = null;
		if (node.isFolder()) {
			for (Object e : node.getChildren()) {
				if (e instanceof ResourceSection) { 
					ResourceSection childNode = (ResourceSection) e;
					if (childNode.isFolder()) {
						Pair<Instant, String> childModified = findLatestModified(childNode);
						if (updated == null || 
								(childModified != null && childModified.getFirst() != null
										&& (updated.getFirst() == null || updated.getFirst().compareTo(childModified.getFirst()) < 0))) {
							updated = childModified; 
						}
					} else {
						Instant nodeUpdated = childNode.getMetadata().getModified();
						String nodeModifiedBy = childNode.getMetadata().getModifiedBy();
						if (updated == null || 
								(nodeUpdated != null && (updated.getFirst() == null || updated.getFirst().compareTo(nodeUpdated) < 0))) { 
							updated = new Pair<Instant, String>(nodeUpdated, nodeModifiedBy);
						}
					} 
				}
			}
		} else {
			// A single item returns its own pair even when its modified time is null.
			updated = new Pair<Instant, String>(node.getMetadata().getModified(), node.getMetadata().getModifiedBy());
		}
		return updated;
	}

	/**
	 * A FolderNode is shown as a shared folder and any other QueryNode as a local folder. A
	 * missing name shows "unavailable".
	 */
	private void updateHeader(QueryNode folderNode) {
		if (SwtUtils.isDisposed(typeIcon) || SwtUtils.isDisposed(typeDescription)) {
			return;
		}
		if (folderNode instanceof FolderNode) {
			FolderNode folder = (FolderNode) folderNode;
			typeIcon.setImage(ImageRegistry.getImage(QueryItemType.SHARED_FOLDER.getIconType()));
			typeDescription.setText(QueryItemType.SHARED_FOLDER.getDescription());
			typeName.setText(folder.getName() != null ? folder.getName() : "unavailable");

		} else {
			typeIcon.setImage(ImageRegistry.getImage(QueryItemType.LOCAL_FOLDER.getIconType()));
			typeDescription.setText(QueryItemType.LOCAL_FOLDER.getDescription());
			typeName.setText(folderNode.getName() != null ? folderNode.getName() : "unavailable");
		}
	}
	private void updateTypeIcon(SharedItem share) {
		if (SwtUtils.isDisposed(typeIcon) || SwtUtils.isDisposed(typeDescription)) {
			return;
		}
		// Compares the metadata type id against five known types in order, and the first match
		// sets the icon and description. An unmatched type leaves the previous icon and
		// description in place, while the name is still updated.
		if (QueryBookmarkType.typeId().equals(share.getMetadata().getTypeId())) {
			typeIcon.setImage(ImageRegistry.getImage(QueryItemType.COLLECTION.getIconType()));
			typeDescription.setText(QueryItemType.COLLECTION.getDescription());
		} else if (IntelliShellBookmarkType.getType().getSpecificTypeString().equals(share.getMetadata().getTypeId())) {
			typeIcon.setImage(ImageRegistry.getImage(QueryItemType.SCRIPT.getIconType()));
			typeDescription.setText(QueryItemType.SCRIPT.getDescription());
		} else if (AggregationBookmarkType.typeId().equals(share.getMetadata().getTypeId())) {
			typeIcon.setImage(ImageRegistry.getImage(QueryItemType.AGGREGATION.getIconType()));
			typeDescription.setText(QueryItemType.AGGREGATION.getDescription());
		} else if (QueryBookmark.sqlQueryType().getSpecificTypeString().equals(share.getMetadata().getTypeId())) {
			typeIcon.setImage(ImageRegistry.getImage(QueryItemType.SQL.getIconType()));
			typeDescription.setText(QueryItemType.SQL.getDescription());
		} else if (FolderItem.getFolderType().getSpecificTypeString().equals(share.getMetadata().getTypeId())) {
			typeIcon.setImage(ImageRegistry.getImage(QueryItemType.FOLDER.getIconType()));
			typeDescription.setText(QueryItemType.FOLDER.getDescription());
		}
		if (!SwtUtils.isDisposed(typeName)) {
			typeName.setText(share.getName() != null ? share.getName() : "unavailable");
		}
	}
	/**
	 * A blank or null statusLine shows only the fixed prompt. Otherwise statusLine comes first on
	 * its own line, for example "Resource info is unavailable" followed by the prompt. The info
	 * page is then brought to the top.
	 */
	public void showMessage(String statusLine) {
		String description = "Select a saved query or script to see the details.";
		if (StringUtils.isBlank(statusLine)) {
			infoText.setText(description);
		} else {
			infoText.setText(statusLine + "\n" + description);
		}
		stack.topControl = infoPanel; 
		host.layout(true, true);
	}

}
