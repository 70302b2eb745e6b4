/*
 * A modal dialog that asks for the name, folder and options under which an item is saved.
 * saveQuery opens it and, only on OK, copies the chosen name, folder and connection into the item,
 * saves any same-named resource it replaces, attaches the item through SourceRegistry, logs it,
 * calls the consumer and shows a toast. okPressed validates folder, name length and name clashes,
 * and copies the checkbox states into fields so the getters still work once the widgets are gone.
 * create builds the widgets first and then initFields preselects the item's folder and focuses the
 * name.
 */
package t3.eldanex.gui.bookmarks;

import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.FolderItem;
import t3.eldanex.gui.history.LocalBookmarkStore;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.reschema.CollectionRef;
import app.sharing.Connection2;
import app.sharing.QueryType;
import app.share.ui.SharedItem;
import app.query.tree.TreeNode;
import app.query.tree.FolderNode;
import app.query.tree.QueryNode;
import app.query.tree.RootNode;
import app.query.tree.SavedQueryNode;
import app.utils.Feature;
import app.utils.ItemNames;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.analytics.Analytics;
import app.utils.gui.LabeledTextField;
import app.utils.gui.TextChangeListener;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.bookmark.TabType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class SaveQueryDialog extends SettingsTrayDialog {

	private final AbstractHistoryItem item;
	/**
	 * Kept equal to the trimmed text field value; prefilled only for export tabs.
	 */
	private String name = ""; //text field

	/**
	 * Set by okPressed to a resource with the same name in the chosen folder, or null.
	 */
	private Connection2 existing;

	private LabeledTextField nameField;
	/**
	 * Starts as the item's parent so initFields can preselect it; okPressed replaces it with the
	 * chosen folder.
	 */
	private UUID folderId;

	private boolean saveTargetDetails;
	private boolean readOnly;
	private Button targetDetailsCheck;

	private Button readOnlyCheck;

	FolderTreePicker folderTree;

	private final TabType queryKind;

	/**
	 * Both enables and ticks the target details box, so when false the option is off and cannot be
	 * turned on.
	 */
	private final boolean targetDetailsDefault;

	private final ItemNames queryType;


	public SaveQueryDialog(Shell parentShell, AbstractHistoryItem item, boolean exportTab, TabType queryKind, boolean targetDetailsDefault) {

		super(parentShell, "SaveQueryDialog_", true);

		this.item = item;
		this.folderId = item.getParentId();
		this.queryKind = queryKind;
		this.targetDetailsDefault = targetDetailsDefault;

		if(exportTab)
			name = TextUtils.nullToEmpty(item.getName()).trim();

		queryType = TabType.getQueryType(queryKind);
		setCenteredSize(370, 489);
	}

	public static boolean saveQuery(Shell shell,
									AbstractHistoryItem item,
									boolean exportTab,
									QueryActionPoint queryActionPoint,
									TabType fileType,
									BiConsumer<AbstractHistoryItem, Boolean> consumer,
									CollectionRef connectionManager){

		return saveQuery(shell, item, exportTab, queryActionPoint, fileType, consumer, connectionManager, true );
	}

	public static boolean saveQuery(Shell shell,
									AbstractHistoryItem item,
									boolean exportTab,
									QueryActionPoint queryActionPoint,
									TabType fileType,
									BiConsumer<AbstractHistoryItem, Boolean> consumer,
									CollectionRef connectionManager,
									boolean showConfirmationMessage) {

		// Target details are offered only when the caller passes a CollectionRef.
		SaveQueryDialog dialog = new SaveQueryDialog(shell, item, exportTab, fileType, connectionManager != null);

		// Blocking makes open() return only after the dialog closes, so its result tells OK from
		// cancel.
		dialog.setBlockOnOpen(true);

		//cancelled
		if(dialog.open() != Window.OK)
			return false;

		// The item is changed only after OK, so cancelling leaves it untouched.
		item.setName(dialog.getName());
		item.setParentId(dialog.getFolderId());
		if(dialog.isSaveTargetDetails())
			item.setConnection(connectionManager);

		item.markUsedNow();

		// A replaced resource is saved first; if that or attaching fails, false is returned and
		// neither the consumer nor the toast runs.
		if(dialog.getExisting() != null && ! SourceRegistry.saveResources(List.of(dialog.getExisting()))){
			return false;
		}

		if(!SourceRegistry.attachResource(item, dialog.isReadOnly())){
			return false;
		}

		Analytics.INSTANCE.logBookmarkAdded(fileType, queryActionPoint);
		// The consumer always gets true as its second argument on this path.
		consumer.accept(item, true);

		//show confirmation toast
		if(showConfirmationMessage) {
			NotificationManager.INSTANCE.showDismissible(shell, NotificationType.INFO, item.getEscapedName() + " has been successfully saved.");
		}

		return true;
	}


	@Override
	public void create() {
		//ensures the elements in the dialog are created so that we can safely initialise them
		super.create();
		// initFields must follow super.create, because the name field and folder tree exist only
		// after it.
		initFields();
	}

	private void addLabel(Composite parent, String text){

		Label lblLine = new Label(parent, SWT.NONE);
		lblLine.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).build());
		// The text is a format pattern: "%s name" becomes the type's display name followed by "
		// name", while a pattern without %s, such as "Other options", passes through unchanged.
		lblLine.setText(String.format(text, queryType.displayName()));

		SwtUtils.applyHeaderFont(lblLine);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);

        container.setLayout(GridLayoutBuilder.create().spacing(5, 5).margins(10, 10).build());
        container.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());
		
		// Plain Return is allowed to traverse so it reaches the default Save button; with Ctrl
		// held the event is left as it is.
		container.addTraverseListener((TraverseEvent e) -> {
			
			//let Return go through to the default action unless ctrl is held
			if(SWT.TRAVERSE_RETURN == e.detail && (e.stateMask & SWT.CTRL) == 0)
				e.doit = true;
		});
		
		addNameField(container, name);

        Label separator = new Label(container, SWT.HORIZONTAL);
        separator.setLayoutData(GridDataBuilder.createFill().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        addLocationPicker(container);

        addLabel(container, "Other options");

		addTargetDetailsOption(container);
		// Without team sharing readOnlyCheck is never created, which is why okPressed checks that
		// it is alive.
		if(Feature.TEAM_SHARING.isEnabled()) {
			addReadOnlyOption(container);
		}


		return container;
	}


	public void addNameField(Composite parent, String name){

        addLabel(parent, "%s name");

		nameField = new LabeledTextField(parent, name);
		nameField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

		//initialise text field with the given name
		nameField.setText(name);

		nameField.addTextChangeListener((TextChangeListener) () -> {

			//keep the tracked name in sync with the text field
			this.name = nameField.getValue().orElse("").trim();

			if(this.name.isEmpty()){
				// Button 0 is Window.OK, so Save stays disabled while the trimmed name is empty,
				// e.g. for a name of only spaces.
				getButton(0).setEnabled(false);
			}else{
				getButton(0).setEnabled(true);
			}
		});


	}

	private void addLocationPicker(Composite parent) {

		addLabel(parent, "%s location");

		Composite locationPicker = new Composite(parent, SWT.NONE);

		locationPicker.setLayoutData(GridDataBuilder.createFill().grab(true, true).build());

		locationPicker.setLayout(GridLayoutBuilder.create().margins(0, 0).extendedMargins(0,0,0,0).spacing(-1, 0).build());

        ToolBar toolbar = (ToolBar)WidgetFactory2.TOOLBAR.create(locationPicker);
        toolbar.setLayoutData(GridDataBuilder.createFill().grab(true, false).build());
        
		ToolItem addFolder = new ToolItem(toolbar, SWT.PUSH);
		addFolder.setText("&Add new folder");
		addFolder.setImage(ImageRegistry.getImage(IconName.Add));
		addFolder.addSelectionListener(new AddFolderListener(this, parent));

		folderTree = new FolderTreePicker(locationPicker, queryKind);

		// Each folder selection re-evaluates whether the read-only option applies.
		folderTree.onSelectionChanged(this::updateReadOnlyState);
	}


	private void updateReadOnlyState(TreeNode node){
		if (!SwtUtils.isAlive(readOnlyCheck))
			return;
		// Read-only is offered only for a selected folder that is not personal.
		if (node == null){
			readOnlyCheck.setEnabled(false);
		} else {
			readOnlyCheck.setEnabled(!node.isPersonal());
		}

	}


	/**
	 * Returns the trimmed candidate, or it with the smallest free "(n)" suffix from 1 up: with "Q"
	 * and "Q(1)" taken in the folder, "Q(2)" is returned.
	 */
	final String uniqueName(UUID parent, String candidate) {

		candidate = candidate.trim();
		
		if (SourceRegistry.rootSource.findByName(candidate, parent) != null){
			
			int ii=0;
			while (SourceRegistry.rootSource.findByName(candidate+"("+ ++ii+")", parent)!=null);
			
			candidate+="("+ ii+")";
		}
		
		return candidate;
		
	}

	private void addTargetDetailsOption(Composite parent){

		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());

		targetDetailsCheck = new Button(container, SWT.CHECK);
		targetDetailsCheck.setText("Save target details");
		// When disabled the box is also unticked, and okPressed ignores a disabled box anyway.
		targetDetailsCheck.setEnabled(targetDetailsDefault);

		targetDetailsCheck.setSelection(targetDetailsDefault);

		// Script items get the server-oriented help text; every other type gets the collection and
		// SQL text.
		SwtUtils.addHelpIcon(container, item.getResourceType() == QueryType.SCRIPT ?
				"Adds the server name to the query, and optionally the database and collection name." :
				"Adds the collection name to the query. For SQL queries, the database name is added to the query, and optionally the table or view name.");
	}



	private void addReadOnlyOption(Composite parent){
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().margins(0, 0).columns(2).build());

		readOnlyCheck = new Button(container, SWT.CHECK);
		readOnlyCheck.setText(String.format("Make %s read-only", queryType));

		String tip = String.format(
				"%s saved in shared folders can be set as read-only so that they can only be overwritten by the user who locked them (as long as" +
				" they're still an editor or manager) or a manager of the folder. Any user allowed to overwrite a read-only " +
				"%s will be prompted to confirm any changes before overwriting.",
				queryType.pluralDisplayName(), queryType
		);

		SwtUtils.addHelpIcon(container, tip);

	}


	protected void initFields(){

		if(item != null){
			FolderItem node = (FolderItem) SourceRegistry.rootSource.findByUuid(folderId);

			// A folder id that no longer resolves falls back to the root, so a folder is always
			// preselected.
			if(node == null){
				node = SourceRegistry.getRootNode();
			}

			folderTree.select(node, false);
		}

		// The name is written again here because the listener added in addNameField now keeps the
		// tracked name and the Save button in step with it.
		if (!SwtUtils.isDisposed(nameField)) {
			nameField.setText(TextUtils.nullToEmpty(name));
			nameField.setFocus();
		}
	}


	/**
	 * Maps a tree selection to a folder id: the root node gives the local folder, a folder node
	 * gives its registered folder, a saved folder gives its own id and a saved query gives its
	 * parent's; anything else, or a saved node without a resource, gives null.
	 */
	final UUID folderIdOf(TreeNode transitionInfoNode) {

		String folderId = null;

		if(transitionInfoNode instanceof QueryNode){
			QueryNode node = (QueryNode) transitionInfoNode;
			if(node instanceof RootNode){
				folderId = LocalBookmarkStore.getInstance().getLocalFolder().getId().toString();
			}else if(node instanceof FolderNode){
				folderId = SourceRegistry.getOrRegisterNode(((FolderNode) node).getFolder()).getId().toString();
			}
		}else if(transitionInfoNode instanceof SavedQueryNode){
			SavedQueryNode node = (SavedQueryNode) transitionInfoNode;
			SharedItem save = node.getResource();
			if (save!=null) {
				if (node.isFolder())
					folderId = save.getMetadata().getId();
				else
					folderId = save.getMetadata().getParentId();
			}
		}

		return folderId == null ? null : UUID.fromString(folderId);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// Save comes first on Windows and after Cancel elsewhere; in both layouts it is the
		// default button.
		if(Platform.isWindows()){
			createButton(parent, Window.OK, "&Save", true);
			createButton(parent, Window.CANCEL, "&Cancel", false);
		}else {
			createButton(parent, Window.CANCEL, "&Cancel", false);
			createButton(parent, Window.OK, "&Save", true);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(String.format("Save %s", queryType));
	}

	@Override
	protected void okPressed() {

		// Returning without calling super keeps the dialog open so the user can pick a folder.
		if(folderTree.getSelectedNode() == null) {
			DialogUtils.showInfo(getShell(), "No Folder Selection", String.format("Please select a folder location to save %s.", queryType));
			return;
		}


		folderId = folderIdOf(folderTree.getSelectedNode());

		// The clash lookup uses the chosen folder and the current name, and runs before the length
		// check.
		existing = item.getResource().findNodeByName(name, folderId);

		//Test if name is too long
		if (name.trim().length() > 125) {
			DialogUtils.showInfo(AppWindow.getInstance().getShell(),
					String.format("%s name is too long", queryType.value()),
					QueryFolderHelper.exceedsLengthMessage(queryType.value()));
			return;
		}

		// A match with the item's own id is not a clash, so saving an item over itself asks
		// nothing.
		if (existing != null && !item.getId().toString().equals(existing.getMetadata().getId())) {

			if(!QueryFolderHelper.isReadOnlyForUser(existing)){
				DialogUtils.showWarning(
						getShell(),
						"Name already in use",
						String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\noverwritten. Please choose a different name or folder.", queryType, name),
						false
				);
				return;
			}

			//Prompt the user to abort or continue if the same file name exists which will override it. Abort will enable the user to enter a different name or folder
			if(!DialogUtils.confirmOkCancel(getShell(), "Name already in use", String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?", queryType, name))){
				return;
			}

		}

		// Checkbox states are read now, before super.okPressed closes the dialog and its widgets.
		saveTargetDetails = targetDetailsCheck.getEnabled() && targetDetailsCheck.getSelection();
		readOnly = SwtUtils.isAlive(readOnlyCheck) && readOnlyCheck.getEnabled() && readOnlyCheck.getSelection();

		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		super.cancelPressed();
	}

	/**
	 * Valid after the dialog has closed; saveQuery reads these once open() returns OK.
	 */
	public String getName() {
		return name;
	}

	public UUID getFolderId() {
		return folderId;
	}

	public Connection2 getExisting() {
		return existing;
	}


	public boolean isSaveTargetDetails() {
		return saveTargetDetails;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
