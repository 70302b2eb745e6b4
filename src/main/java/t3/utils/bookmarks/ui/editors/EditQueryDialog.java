/*
 * Dialog for editing a saved query's name, save location, target and content. createDialogArea
 * builds the name, location and target rows, then picks a content panel by the item's runtime
 * type; create() afterwards fills in the location and target from the item. Save builds a new item
 * through buildQuery and closes at once when it equals the original. Otherwise it asks for a save
 * action, checks for a same-named item at the chosen location, and calls updateResource, storing
 * the outcome in result. Delete asks for confirmation and records BOOKMARK_DELETED, and
 * showAndGetResult returns result once open() returns.
 */
package t3.utils.bookmarks.ui.editors;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import app.eldanex.gui.AggregationBookmarkType;
import t3.eldanex.gui.bookmarks.InvalidNameException;
import t3.eldanex.gui.bookmarks.TargetSelector;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.history.AbstractHistoryItem;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.gui.intellishell.IntelliShellBookmarkType;
import t3.eldanex.gui.sql.QueryBookmark;
import app.sharing.Connection2;
import app.sharing.ShareTarget;
import t3.sharing.cache.ResourceCache;
import t3.sharing.cache.FolderCache;
import app.share.ui.SharedItem;
import app.utils.Feature;
import app.utils.OperatorTemplate;
import app.utils.Platform;
import t3.utils.bookmark.BookmarkSaveState;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.bookmark.SaveChoice;
import t3.utils.collectionview.QueryBookmarkType;
import app.utils.connman.SaveLocationCombo;
import app.utils.gui.LabeledTextField;
import app.utils.gui.LayoutUtils;
import app.utils.gui.TextChangeListener;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class EditQueryDialog extends SettingsTrayDialog implements OperatorTemplate {

    /**
     * Kept apart from the OK and CANCEL ids so buttonPressed can route this button to
     * confirmDelete.
     */
    private static final int DELETE_BUTTON_ID = 102;

    private final AbstractHistoryItem item;
    private LabeledTextField nameField;
    private QueryPanel contentEditor;
    private Combo locationCombo;
    private TargetSelector targetEditor;
    private boolean deleted = false;
    /**
     * The same object is handed to SaveLocationCombo and set by updateOkButtonState, so both see
     * one shared flag.
     */
    private final AtomicBoolean sharingBlocked = new AtomicBoolean(false);
    /**
     * Starts as not saved; only okPressed (through updateResource) and confirmDelete change it.
     */
    BookmarkSaveState result = BookmarkSaveState.BOOKMARK_NOT_SAVED;

    /**
     * Read once at construction and returned unchanged by listResources.
     */
    private final List tabList;

    public EditQueryDialog(Shell parentShell, AbstractHistoryItem item) {
        super(parentShell, "EditQueryDialog_", true);

        tabList = SourceRegistry.rootSource.listAllResources();
        this.item = item;

        if (item == null) {
            Logger.warn("Editing item is null, closing tab");
            close();
        }

        setCenteredSize(600,516);
    }

    @Override
    public void create() {

        // super.create() builds the dialog area, so locationCombo and targetEditor exist only
        // after this call.
        super.create();

        selectFolder(locationCombo, item.getHolder());
        targetEditor.setTargetType(item.getResourceType());
        targetEditor.setTarget(item.getConnection());
    }

    public AbstractHistoryItem buildQuery() throws Exception {

        final String newName = contentEditor.getFieldText(nameField);
        // The length is checked before trimming, so a 120-character name with 6 trailing spaces
        // (126 in all) is rejected even though the stored name would be 120.
        if (newName.length() > 125) {
            throw new InvalidNameException(QueryFolderHelper.exceedsLengthMessage("query"));
        }

        // May throw for invalid content, for example an aggregation that fails to parse; okPressed
        // catches it.
        final AbstractHistoryItem result = contentEditor.buildResult();
        result.setName(newName.trim());
        final Connection2 parentFolder = getSelectedFolder(locationCombo);
        // With no folder selected the parent id is set to null.
        result.setParentId(parentFolder == null ? null : parentFolder.getMetadataUuid());
        CollectionRef targetSelection = targetEditor.getTarget();
        // The target is replaced only when one with a connection id is chosen; otherwise the
        // result keeps whatever buildResult gave it.
        if (targetSelection != null && targetSelection.getConnectionId() != null) {
            result.setConnection(targetSelection);
        }
        
        return result;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        Composite parentCompo = (Composite) super.createDialogArea(parent);

        parentCompo.setLayout(GridLayoutBuilder.createColumns().columns(2).margins(10,10).spacing(10,10).build());

        parentCompo.setLayoutData(GridDataBuilder.createEmpty().grab(true,true).build());

        // Return is allowed to traverse unless Ctrl is held
        parentCompo.addTraverseListener(event -> {
            // Setting doit lets the Return traversal go through, so the default Save button can
            // fire.
            if (SWT.TRAVERSE_RETURN == event.detail && 0 == (SWT.CONTROL & event.stateMask)) event.doit = true;
        });

        // Rows are created in grid order: name, location, target, then the content editor.
        createNameField(parentCompo, item.getName());

        createLocationField(parentCompo);
        createTargetField(parentCompo);

        createEditor(parentCompo);

        return parentCompo;
    }

    private void createEditor(final Composite parent) {
        // The first matching type wins; if none match, contentEditor stays null.
        if (item instanceof QueryBookmarkType) {
            final QueryBookmarkType queryBookmark = (QueryBookmarkType) item;
            contentEditor = new MongoQueryPanel(parent, queryBookmark);
        } else if (item instanceof QueryBookmark) {
            final QueryBookmark queryBookmark = (QueryBookmark) item;
            contentEditor = new SqlQueryPanel(parent, queryBookmark);
        } else if (item instanceof IntelliShellBookmarkType) {
            final IntelliShellBookmarkType queryBookmark = (IntelliShellBookmarkType) item;
            contentEditor = new ScriptBookmarkEditor(parent, queryBookmark);
        } else if (item instanceof AggregationBookmarkType) {
            final AggregationBookmarkType queryBookmark = (AggregationBookmarkType) item;
            contentEditor = new AggregationBookmarkEditor(parent, queryBookmark);
        } else {
            Logger.warn("Bookmark edit content is not defined for given parent tab");
        }
    }

    public void createNameField(Composite parent, String queryLabel) {

        Label label = new Label(parent, SWT.NULL);
        label.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).span(2,1).build());
        label.setText(String.format("%s name", item.describeType().getDisplayName()));

        nameField = new LabeledTextField(parent, queryLabel);
        nameField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(2,1).grab(true,false).build());
        nameField.setText(queryLabel);
        // Every edit to the name re-checks whether Save may be enabled.
        nameField.addTextChangeListener((TextChangeListener) this::updateOkButtonState);
    }

    /**
     * Save is enabled only when sharing is not blocked, the location combo is enabled and the
     * trimmed name is non-blank. If the item's folder resource is lockable, the user must also be
     * signed in and allowed to overwrite its lock.
     */
    private void updateOkButtonState() {
        final Connection2 parentFolder = getSelectedFolder(locationCombo);
        final boolean sharingEnabled = Feature.TEAM_SHARING.isEnabled();
        // Blocked only when team sharing is on, a folder is selected, and that folder is not a
        // valid folder.
        sharingBlocked.set(sharingEnabled && parentFolder != null && !parentFolder.isValidFolder());
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (!SwtUtils.isNullOrDisposed(okButton)) {
            // A missing name counts as empty, so a name of only spaces also disables Save.
            boolean enabled = !sharingBlocked.get() && locationCombo.isEnabled() && !nameField.getOptionalText().orElse("").trim().isEmpty();
            // Looks up the item's holder in the resource cache by its hex id; a null at any step
            // yields a null resource.
            Connection2 resource = Optional.ofNullable(item.getHolder()).map(SharedItem::getId).map(ObjectId::toHexString).map(ResourceCache.INSTANCE::getResource).orElse(null);
            if (QueryFolderHelper.isNotLockable(resource)) {
                okButton.setEnabled(enabled);
            } else {
                AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
                if (accountDetails == null) {
                    // With no account details, Save stays disabled whatever the other checks say.
                    okButton.setEnabled(false);
                } else {
                    ShareTarget sharedFolder = FolderCache.INSTANCE.getSharedFolder(resource.getSharedFolderId());
                    okButton.setEnabled(QueryFolderHelper.canOverwriteLock(resource, sharedFolder, accountDetails) && enabled);
                }
            }
        }
    }

    private void createLocationField(Composite parent) {

        Label label = new Label(parent, SWT.NULL);
        label.setText("Location");
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true,false).span(2,1).build());

        SaveLocationCombo saveLocationCombo = new SaveLocationCombo(parent, sharingBlocked);
        locationCombo = saveLocationCombo.getCombo();
        // On Linux the layout data goes on the combo's parent composite instead of on the combo.
        if (Platform.isLinux()) {
            locationCombo.getParent().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true,false).span(2,1).build());
        } else {
            locationCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true,false).span(2,1).build());
        }

        // Choosing another location re-runs the Save check, since it depends on the selected
        // folder.
        locationCombo.addListener(SWT.Selection, event -> updateOkButtonState());
    }

    private void createTargetField(Composite parent) {

        Label label = new Label(parent, SWT.NONE);
        label.setText(String.format("%s target", item.describeType().getDisplayName()));
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true,false).span(2,1).build());

        final Composite targetComposite = new Composite(parent, SWT.NONE);
        targetComposite.setLayout(LayoutUtils.createZeroMarginLayout(1));
        targetComposite.setLayoutData(GridDataBuilder.createEmpty().grab(true,false).span(2,1).build());

        // The selector is placed in a zero-margin, one-column composite that spans both grid
        // columns.
        this.targetEditor = new TargetSelector(targetComposite, item);
    }

    protected void createButtonsForButtonBar(Composite parent) {

        // Created before Save and Cancel, so Delete sits first in the button bar.
        createButton(parent, DELETE_BUTTON_ID, "Delete", false);
        // isReadOnly also counts an item outside any shared folder as read-only; such an item is
        // the user's own and may be deleted.
        getButton(DELETE_BUTTON_ID).setEnabled(!item.hasSharedFolder() || !item.isReadOnly());

        // Save comes first on Windows and last elsewhere, and is the default button in both
        // orders.
        if (Platform.isWindows()) {
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
        } else {
            createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
            createButton(parent, IDialogConstants.OK_ID, "&Save", true);
        }
    }

    @Override
    protected void buttonPressed(int i) {
        switch (i) {
            case DELETE_BUTTON_ID:
                confirmDelete();
                break;
            default:
                // Other ids go to the base dialog, which dispatches OK and Cancel to okPressed and
                // cancelPressed.
                super.buttonPressed(i);
        }
    }

    @Override
    protected void okPressed() {
        final AbstractHistoryItem newItem;
        try {
            newItem = buildQuery();
        } catch (InvalidNameException e) {
            Logger.error(e.getMessage(), e);
            DialogUtils.showError(getShell(), "Query name is too long", e.getMessage());
            return;
        } catch (Exception e) {
            Logger.error(e.getMessage(), e);
            DialogUtils.showError(getShell(), "Invalid Query Input", "The query contains error(s). Please review the query content.\n\n" + e.getMessage());
            return;
        }
        // Relies on the item's equals; an unchanged edit closes without prompting and leaves
        // result as not saved.
        if (newItem.equals(item)) {
            // special case: treat saving with no changes made as valid.
            close();
            return;
        }
        SwtUtils.syncExec(SwtUtils.getDisplay(), () -> {
            // Choosing CANCEL here returns without closing, so the user can keep editing.
            SaveChoice saveChoice = QueryFolderHelper.promptSaveAction(getShell(), item.getHolder(), item.describeType());
            if (saveChoice == SaveChoice.CANCEL) {
                return;
            }
            final SourceRegistry resource = item.getResource();
            // Searches for an item with the new name under the new parent id.
            Connection2 holder = resource.findNodeByName(newItem.getName(), newItem.getParentId());
            boolean saveConfirmed = true;
            // A clash exists only when that item's metadata id differs from the edited item's id;
            // for example, renaming A to B in a folder that already holds a different B.
            if (holder != null && !newItem.getId().toString().equals(holder.getMetadata().getId())) {
                if (!QueryFolderHelper.isReadOnlyForUser(holder)) {
                    DialogUtils.showWarning(getShell(), "Name already in use", String.format("A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\noverwritten. Please choose a different name or folder.", item.describeType(), newItem.getName()), false);
                    return;
                }
                // The answer may be remembered under the "Overwrite" key, so later clashes may not
                // ask again.
                boolean shouldOverwriteBookmark = DialogUtils.askRememberedYesNo(getShell(), "Name already in use", String.format("A %s of this type named \"%s\" already exists. Do you want to overwrite it?", item.describeType(), newItem.getName()), "Overwrite");
                if (!shouldOverwriteBookmark) {
                    saveConfirmed = false;
                } else {
                    // The overwrite goes ahead only if saveResources reports success for the
                    // clashing item.
                    saveConfirmed = SourceRegistry.saveResources(List.of(holder));
                }
            }
            if (!saveConfirmed) return;
            // Only a saved state closes the dialog through the base okPressed; on failure it logs
            // and stays open.
            result = resource.updateResource(item, newItem);
            if (result.isSaved()) {
                super.okPressed();
            } else {
                Logger.warn("Failed to edit query " + item.getName());
            }
        });
    }

    private void confirmDelete() {

        // Items with no resource cannot be deleted, and the button then does nothing.
        if(item.getResource() == null) return;

        final boolean ok = DialogUtils.askRememberedOkCancel(getShell(), "Confirm", String.format("Are you sure you want to delete the %s?", item.describeType()), "Delete");

        if (!ok) return;

        // Only when saveResources reports success is the dialog marked deleted and closed;
        // otherwise it stays open and logs.
        if (SourceRegistry.saveResources(Collections.singletonList(item.getHolder()))) {
            deleted = true;
            result = BookmarkSaveState.BOOKMARK_DELETED;
            close();
        } else {
           Logger.warn("Failed to remove query named " + item.getName());
        }
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        // The window title uses the item's type description, for example "Edit " followed by that
        // type.
        newShell.setText(String.format("Edit %s", item.describeType()));
    }

    public BookmarkSaveState showAndGetResult() {
        // Reads result only after open() returns, so the value reflects whatever Save or Delete
        // recorded.
        super.open();
        return result;
    }

    public BookmarkSaveState getResult() {
        return result;
    }

    @Override
    public List listResources() {
        return tabList;
    }
}
