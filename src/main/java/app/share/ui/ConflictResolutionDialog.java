/*
 * Shows a dialog that asks how to handle resources pasted into a folder that already holds
 * resources with the same names, and turns the answer into two maps that the caller reads
 * afterwards. The constructor works out a unique copy name for each pasted item, keyed by that
 * item's UUID. createDialogArea builds one of two layouts: previews for a single conflict, or
 * radio buttons plus a per-item ResolutionTree for several. okPressed fills replacedIds and
 * copyNames, sets the code that open returns, and with per-item choices removes skipped ids from
 * the caller's items list. getReplacedIds and getCopyNames are meaningful only after open has
 * returned OK.
 */
package app.share.ui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.bookmarks.QueryItemType;
import t3.eldanex.gui.bookmarks.PreviewPanel;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.ConnectionType;
import app.sharing.QueryType;
import app.sharing.ResourceNode;
import app.query.tree.ResourceSection;
import app.query.tree.TreeNode;
import app.utils.UniqueNames;
import app.utils.TextUtils;
import app.utils.connman.ConnectionInfoBase;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ConflictResolutionDialog extends SettingsTrayDialog {

	/**
	 * Each pair holds the resource already in the target folder first and the pasted resource
	 * second. buildRenameSuggestion and the single-conflict previews both rely on this order.
	 */
	private final List<Pair<ResourceSection, ResourceSection>> conflicts;
	/**
	 * Existing resources that okPressed has already marked for overwrite. A later pasted item
	 * aimed at the same existing resource is saved as a copy instead of overwriting it a second
	 * time.
	 */
	private Set<ResourceSection> resolvedItems = new HashSet<>();

	/**
	 * The caller's list of pasted item UUIDs. With per-item choices, okPressed removes the items
	 * left as they are, so this list is changed in place.
	 */
	private final List<UUID> items;
	/**
	 * Suggested copy names, keyed by the pasted item's UUID. They are filled for every conflict in
	 * the constructor and read when a copy is chosen.
	 */
	private final Map<UUID, String> suggestedNames = new HashMap<>();
	/**
	 * Maps the pasted item's key to the key of the existing resource it replaces.
	 */
	private final Map<String, String> replacedIds = new HashMap<>();
	/**
	 * Maps the pasted item's UUID to the name it is saved under as a copy.
	 */
	private final Map<UUID, String> copyNames = new HashMap<>();
	private Button keepExistingButton, overwriteAllButton, saveAsCopiesButton, chooseEachButton;
	private ResolutionTree resolutionTree;
	/**
	 * Stays CANCEL unless okPressed takes one of its three branches. Pressing OK with "keep
	 * existing" selected therefore still makes open report CANCEL.
	 */
	private int returnCode = Window.CANCEL;

	public ConflictResolutionDialog(Shell shell, List<UUID> items, List<Pair<ResourceSection, ResourceSection>> conflicts) {
		super(shell);
		setCenteredSize(470, SWT.DEFAULT);
		this.items = items;
		this.conflicts = conflicts;
		// Keys must parse as UUIDs; otherwise UUID.fromString throws IllegalArgumentException here
		// and the dialog is never built.
		conflicts.forEach(pair -> suggestedNames.put(uuidOfResource(pair.getSecond()), buildRenameSuggestion(pair)));
		setTitle(TextUtils.formatCount("Resolve copy conflict", conflicts.size()));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var dialogArea = (Composite) super.createDialogArea(parent);

		// Exactly one conflict gets the preview layout. The multiple layout is used otherwise,
		// since open returns before building anything when the list is empty.
		if (conflicts.size() == 1)
			addSingleConflictControls(dialogArea);
		else
			addMultipleConflictControls(dialogArea);
		return dialogArea;
	}

	private void addMultipleConflictControls(Composite dialogArea) {
		createLabel(dialogArea, String.format("The target folder already contains %s resources with the same name. What would you like to do? \n", conflicts.size()));
		keepExistingButton = new Button(dialogArea, SWT.RADIO);
		keepExistingButton.setText(ResolutionChoice.KEEP_EXISTING.getTextToDisplayMultiple());
		// Keeping the existing resources is the preselected answer in both layouts.
		keepExistingButton.setSelection(true);

		overwriteAllButton = new Button(dialogArea, SWT.RADIO);
		overwriteAllButton.setText(ResolutionChoice.OVERWRITE_ALL.getTextToDisplayMultiple());

		saveAsCopiesButton = new Button(dialogArea, SWT.RADIO);
		saveAsCopiesButton.setText(ResolutionChoice.SAVE_AS_COPIES.getTextToDisplayMultiple());

		chooseEachButton = new Button(dialogArea, SWT.RADIO);
		chooseEachButton.setText("Let me choose for each resource");

		var treeArea = createSection(dialogArea, true);
		resolutionTree = new ResolutionTree(treeArea, conflicts);
		// The tree starts disabled and follows the "choose each" radio. SWT also sends Selection
		// to a radio when it is deselected, so this one listener disables the tree again when
		// another option is picked.
		resolutionTree.setEnabled(chooseEachButton.getSelection());
		chooseEachButton.addListener(SWT.Selection, event -> resolutionTree.setEnabled(chooseEachButton.getSelection()));
	}

	private void addSingleConflictControls(Composite dialogArea) {
		Pair<ResourceSection, ResourceSection> conflict = conflicts.get(0);
		// join blocks the UI thread until both contents have loaded. The results must be
		// ResourceNode instances for the casts to succeed.
		ResourceNode existingResource = (ResourceNode) conflict.getFirst().loadContentAsync().join();
		ResourceNode pastedResource = (ResourceNode) conflict.getSecond().loadContentAsync().join();
		var resolutionMessageLabel = new Label(dialogArea, SWT.WRAP);

		resolutionMessageLabel.setText("The target folder already contains a resource called " + existingResource.getName() +
				". What would you like to do? \n");
		resolutionMessageLabel.setLayoutData(GridDataBuilder.create().grab(true, false)
				.build());

		keepExistingButton = new Button(dialogArea, SWT.RADIO);
		keepExistingButton.setText(ResolutionChoice.KEEP_EXISTING.getTextToDisplay());
		keepExistingButton.setSelection(true);
		addItemPreview(dialogArea, existingResource);

		overwriteAllButton = new Button(dialogArea, SWT.RADIO);
		// Folders are combined rather than replaced, so the overwrite option gets folder wording
		// for them.
		overwriteAllButton.setText(existingResource.isFolder() ? ResolutionChoice.OVERWRITE_ALL.getTextToDisplayFolder() : ResolutionChoice.OVERWRITE_ALL.getTextToDisplay());
		addItemPreview(dialogArea, pastedResource);

		saveAsCopiesButton = new Button(dialogArea, SWT.RADIO);
		saveAsCopiesButton.setText(ResolutionChoice.SAVE_AS_COPIES.getTextToDisplay());

		var textArea = createSection(dialogArea, false);

		var renameSuggestionLabel = new Label(textArea, SWT.WRAP);
		// The name was computed in the constructor. Here it is looked up with the loaded
		// resource's id string rather than the section key.
		var suggestedName = suggestedNames.get(uuidOfExisting(pastedResource));
		renameSuggestionLabel.setText("Your version will be saved as " + suggestedName);
		renameSuggestionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
	}

	/**
	 * UUID.fromString throws IllegalArgumentException when the key is not in UUID form; the same
	 * holds for uuidOfExisting.
	 */
	private UUID uuidOfResource(ResourceSection item) {
		return UUID.fromString(item.getKey());
	}

	private UUID uuidOfExisting(ResourceNode item) {
		return UUID.fromString(item.getIdString());
	}

	/**
	 * Creates a composite with a 22-pixel margin that sets previews, the rename note and the tree
	 * apart from the radio buttons. growVertically decides whether it takes spare height.
	 */
	private Composite createSection(Composite parent, boolean growVertically) {
		var treeArea = new Composite(parent, SWT.NONE);
		treeArea.setLayoutData(GridDataBuilder.create().grab(true, growVertically)
				.build());

		treeArea.setLayout(GridLayoutBuilder.create().margins(22, 0, 0, 0)
				.build());
		return treeArea;
	}

	/**
	 * Builds a bordered box with the resource icon on the left and lines of details on the right.
	 * For bookmarks, a preview panel is added below that row.
	 */
	private void addItemPreview(Composite dialogArea, ResourceNode resource) {
		var ribbon = createSection(dialogArea, true);
		var border = new Composite(ribbon, SWT.BORDER);
		border.setLayoutData(GridDataBuilder.create().grab(true, true)
				.build());
		border.setLayout(GridLayoutBuilder.create().build());

		var itemComposite = new Composite(border, SWT.NONE);
		itemComposite.setLayoutData(GridDataBuilder.create().grab(true, false)
				.build());
		itemComposite.setLayout(GridLayoutBuilder.create().spacing(10, 10)
				.columns(2)
				.build());

		var imageLabel = new Label(itemComposite, SWT.NONE);
		imageLabel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP)
				.build());
		imageLabel.setImage(ImageRegistry.getImage(resource.getIcon()));

		Composite textArea = new Composite(itemComposite, SWT.NONE);
		textArea.setLayoutData(GridDataBuilder.create().build());
		textArea.setLayout(GridLayoutBuilder.create().build());

		Consumer<String> addText = text -> createLabel(textArea, text);

		var modifiedString = resource.getLastUsedText();
		// An empty last-used text is shown as "unknown".
		modifiedString = modifiedString.isEmpty() ? "unknown" : modifiedString;

		// Folders and bookmarks get a Type line. History items are described through presenterFor;
		// anything else is labelled as a connection folder.
		if (resource.isFolder() || resource.getType2() == ConnectionType.BOOKMARK) {
			addText.accept("Type: " + (resource instanceof AbstractHistoryItem ?
					presenterFor(((AbstractHistoryItem) resource).getResourceType())
							.getDescription() : "Connection folder"));
			addText.accept("Last Modified: " + modifiedString);
		}

		// Folders show only type and date, with no connection details or preview.
		if (resource.isFolder())
			return;

		switch (resource.getType2()) {
		case SQL_CONNECTION:
		case MONGODB_CONNECTION:
			// Connections show server, security (or "none" when empty) and date only when they are
			// ConnectionInfoBase instances; otherwise the box stays empty.
			if (resource instanceof ConnectionInfoBase) {
				var info = (ConnectionInfoBase) resource;
				var securityType = info.getSecurityType();
				addText.accept("DB Server: " + info.getServer());
				addText.accept("Security: " + (securityType.isEmpty() ? "none" : securityType));
				addText.accept("Last Modified: " + modifiedString);

			}
			break;
		case BOOKMARK:
			// The preview goes into the bordered box, so it sits under the icon row rather than
			// beside it.
			var previewArea = new Composite(border, SWT.NONE);
			previewArea.setLayoutData(GridDataBuilder.create().grab(true, true)
					.build());
			previewArea.setLayout(GridLayoutBuilder.create().build());

			var previewPanel = new PreviewPanel(previewArea);
			previewPanel.showItem((AbstractHistoryItem) resource);
			break;
		}
	}

	@Override
	public int open() {
		// With nothing to resolve, open returns OK without showing the dialog.
		if (conflicts.isEmpty())
			return Window.OK;
		// The value from super.open is ignored. The returned code is the one set by okPressed, so
		// closing the dialog any other way yields CANCEL.
		super.open();
		return returnCode;
	}

	@Override
	protected void okPressed() {
		// Every pasted item overwrites its existing resource, but each existing resource is
		// replaced only once. For example, if pasted A and B both clash with existing X, A maps to
		// X in replacedIds and B gets its suggested name in copyNames.
		if (overwriteAllButton.getSelection()) {
			returnCode = Window.OK;
			conflicts.forEach(pair -> {
				if (resolvedItems.contains(pair.getFirst())) {
					UUID id = uuidOfResource(pair.getSecond());
					copyNames.put(id, suggestedNames.get(id));
				} else
					replacedIds.put(pair.getSecond()
							.getKey(),
							pair.getFirst()
									.getKey());
				resolvedItems.add(pair.getFirst());
			});
		} else if (saveAsCopiesButton.getSelection()) {
			returnCode = Window.OK;
			conflicts.forEach(pair -> {
				UUID id = uuidOfResource(pair.getSecond());
				copyNames.put(id, suggestedNames.get(id));
			});
		} else if (chooseEachButton != null && chooseEachButton.getSelection() && resolutionTree != null) {
			returnCode = Window.OK;

			// Choices are looked up by the existing resource's key. Rows without a stored choice
			// count as KEEP_EXISTING.
			Map<String, ResolutionChoice> choices = resolutionTree.getChoicesByResourceId();
			conflicts.forEach(pair -> {
				UUID id = uuidOfResource(pair.getSecond());
				String destinationId = pair.getFirst()
						.getKey();
				ResolutionChoice choice = choices.getOrDefault(destinationId, ResolutionChoice.KEEP_EXISTING);
				switch (choice) {
				case SAVE_AS_COPIES:
					copyNames.put(id, suggestedNames.get(id));
					break;
				case OVERWRITE_ALL:
					// a destination is overwritten only once; further items for it are saved as copies
					if (resolvedItems.contains(pair.getFirst())) {
						UUID sourceId = uuidOfResource(pair.getSecond());
						copyNames.put(sourceId, suggestedNames.get(sourceId));
					} else
						replacedIds.put(pair.getSecond()
								.getKey(), destinationId);
					resolvedItems.add(pair.getFirst());
					break;
				// KEEP_EXISTING and CANCEL drop the pasted item from the caller's list, so it is
				// not pasted at all.
				default:
					items.remove(id);
				}
			});
		}
		// Closes the dialog once the maps and returnCode are set.
		super.okPressed();
	}

	/**
	 * Collects names of ResourceSection children sharing the existing item's connection type.
	 * Other nodes and items without a resource are ignored, and the pasted name is adjusted to
	 * avoid the collected names.
	 */
	private String buildRenameSuggestion(Pair<ResourceSection, ResourceSection> conflict) {
		TreeNode targetFolder = conflict.getFirst().getParent();
		ConnectionType type = conflict.getFirst().getResourceType();

		// The conflicting existing resource is itself a child of the target folder with the same
		// type, so its name is always among the names to avoid.
		var existingNames = targetFolder.getChildren()
				.stream()
				.filter(i -> {
					if (!(i instanceof ResourceSection))
						return false;
					ResourceSection item = (ResourceSection) i;
					return item.getResource() != null && item.getResource().getResourceType().equals(type);
				})
				.map(i -> ((TreeNode) i).getName())
				.toList();
		var suggestion = conflict.getSecond().getName();
		// makeUnique receives a one-element list, so element 0 is the adjusted pasted name. The
		// cast is needed because the returned list is used without a type argument.
		return (String) UniqueNames.makeUnique(List.of(suggestion), existingNames).get(0);
	}

	public Map<String, String> getReplacedIds() {
		// Returns the live map, which is empty until okPressed has run with an overwrite choice.
		return replacedIds;
	}

	public Map<UUID, String> getCopyNames() {
		return copyNames;
	}


	/** The kind of a saved query of the given type; folder types give FOLDER. */
	private static QueryItemType presenterFor(QueryType type) {
		if (type == QueryType.SCRIPT)
			return QueryItemType.SCRIPT;
		if (type == QueryType.AGGREGATION)
			return QueryItemType.AGGREGATION;
		if (type == QueryType.SQL_QUERY)
			return QueryItemType.SQL;
		if (type == QueryType.FOLDER)
			return QueryItemType.FOLDER;
		// Any other type, null included, is described as a collection.
		return QueryItemType.COLLECTION;
	}
}
