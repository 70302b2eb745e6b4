/*
 * Ties an editor tab to the saved item or file label it was loaded from and shows unsaved edits as
 * a trailing "*" in the tab title. updateDirtyMarker records the edit and adds the marker;
 * setLabel and setItem bind new content, clear the dirty flag and strip the marker. setItem also
 * warns when the loaded item is locked by someone the current account cannot override.
 */
package t3.eldanex.gui.bookmarks;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.history.AbstractHistoryItem;
import app.sharing.Connection2;
import app.sharing.ShareTarget;
import t3.sharing.cache.FolderCache;
import app.utils.ItemNames;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.collectionview.AbstractCollectionTab;
import t3.utils.gui.notification.NotificationManager;
import t3.utils.gui.notification.NotificationType;
import t3.utils.state.Stateful;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.widgets.SwtUtils;
import t3.utils.aq.tabfolder.ContainerTabItem;
import t3.utils.aq.tabfolder.TabItemHolder;

public class QueryTitleManager{

    private final TabItemHolder editorHolder;
    private final BookmarkedEditor host;
    private AbstractHistoryItem item = null;
    private String label = null;
    /**
     * Set only by updateDirtyMarker when something is bound, and cleared by setLabel and setItem.
     */
    private boolean dirty = false;     //toggled after editing

    public QueryTitleManager(BookmarkedEditor parent, ContainerTabItem buttonCallbacks){

        this.host = parent;
        // Without tab callbacks there is no holder, and getEditor returns null.
        if(buttonCallbacks != null)
            this.editorHolder = new TabItemHolder(buttonCallbacks);
        else
            this.editorHolder = null;
    }

    public boolean isModified(){
        // An editor bound to neither an item nor a label never counts as modified, even after
        // edits.
        return dirty && (hasItem() || hasLabel());
    }

    public boolean hasLabel(){
        return this.label != null;
    }

    public boolean hasNonEmptyLabel(){
        return !Strings.isNullOrEmpty(this.label);
    }

    public boolean hasItem(){
        return this.item != null;
    }

    public AbstractHistoryItem getItem(){
        return item;
    }

    public ContainerTabItem getEditor(){
        return editorHolder == null ? null : editorHolder.get();
    }

    public void updateDirtyMarker(){

        ContainerTabItem buttonCallbacks = getEditor();
        if(SwtUtils.isDisposed(buttonCallbacks))
            return;

        // Only a bound editor records the dirty state; an unbound one can still get the "*" unless
        // it is a collection tab.
        boolean saved = hasItem() || hasLabel();
        if(saved){
            host.setDirty(saved);
            dirty = true;
        }

        final StyledString title = buttonCallbacks.getStyledText();
        // Empty titles and unsaved collection tabs are left without a marker.
        if(title.isEmpty() || (host instanceof AbstractCollectionTab && !saved))
            return;

        // The endsWith check keeps repeated edits from stacking markers, e.g. "Query*" stays
        // "Query*"; nothing is added while Stateful reports a current section.
        if(Stateful.getCurrentSection() == null && !title.getString().endsWith("*"))
            buttonCallbacks.setStyledText(title.append("*"));
    }

    public void clearLabel(){
        setLabel(null);
    }

    public void setLabel(String label){

        // A null label reaches the header as an empty path.
        String filePath = TextUtils.nullToEmpty(label);

        //notify the host, i.e. the editor this instance is bound to
        host.getHeader().setFilePath(filePath);

        this.label = label;

        if(dirty){

            dirty = false;

            ContainerTabItem buttonCallbacks = getEditor();
            if(SwtUtils.isDisposed(buttonCallbacks))
                return;

            String editorTitle = buttonCallbacks.getText();
            // Exactly one trailing "*" is removed, e.g. "Query*" becomes "Query".
            char lastChar = editorTitle.charAt(editorTitle.length() - 1);

            if(lastChar == '*'){
                buttonCallbacks.setText(editorTitle.substring(0, editorTitle.length() - 1));
            }

        }
    }

    public void clearItem(){
        setItem(null);
    }

    public void reset(){
        clearLabel();
        clearItem();
    }

    public void setItem(AbstractHistoryItem item){

        // An item with a blank name is treated as no item, so the editor becomes unbound.
        if(item != null && StringUtils.isBlank(item.getName()))
            item = null;

        host.setBookmark(item);
        this.item = item;

        ContainerTabItem buttonCallbacks = getEditor();

        FolderCache registry = FolderCache.INSTANCE;
        AccountManager accountRegistry = AccountManager.INSTANCE;
        AccountDetails defaultAccount = accountRegistry.getAccountDetails();

        // The warning needs a live tab, a known account, a lockable item and a lock this account
        // cannot overwrite.
        if (item != null && SwtUtils.isAlive(buttonCallbacks)) {

            if(defaultAccount!=null) {
                Connection2 selected = item.getHolder();

                ShareTarget connectedFolder = registry.getSharedFolder(selected.getSharedFolderId());

                if (!QueryFolderHelper.isNotLockable(selected) && !QueryFolderHelper.canOverwriteLock(selected, connectedFolder, defaultAccount)) {
                    ItemNames itemName = item.describeType();

                    StringBuilder builder = new StringBuilder();

                    builder.append("The loaded ").append(itemName).append(" was set as read-only by ");

                    final String owner;
                    // The lock owner's name is shortened to a platform-dependent maximum (15, 34
                    // or 38 characters) by StringUtils.abbreviate, which ends a cut name with
                    // "...".
                    if (Platform.isMac()) {
                        owner = StringUtils.abbreviate(selected.getLock().getOwnerName(), 15);
                    } else if (Platform.isLinux()) {
                        owner = StringUtils.abbreviate(selected.getLock().getOwnerName(), 34);
                    } else {
                        owner = StringUtils.abbreviate(selected.getLock().getOwnerName(), 38);
                    }

                    builder.append(owner);
                    builder.append(". Any changes to it can only be saved as a new ").append(itemName).append(".");

                    NotificationManager.INSTANCE.showDismissible(buttonCallbacks.getControl().getShell(), NotificationType.WARNING, builder.toString());
                }
            }
        }

        //remove *
        if(dirty){

            // The flag is cleared even when the tab is already disposed and the title cannot be
            // touched.
            dirty = false;

            if(SwtUtils.isDisposed(buttonCallbacks))
                return;

            String editorTitle = buttonCallbacks.getText();
            char lastChar = editorTitle.charAt(editorTitle.length() - 1);

            if(lastChar == '*'){
                buttonCallbacks.setText(editorTitle.substring(0, editorTitle.length() - 1));
            }

        }
    }

    /**
     * Sets the item without notifying the host, checking locks or changing the dirty marker.
     */
    public void assignItemQuietly(AbstractHistoryItem item){
        this.item = item;
    }

}
