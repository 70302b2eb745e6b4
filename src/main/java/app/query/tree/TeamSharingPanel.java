/*
 * Sharing panel that adds team-sharing actions to the query tree. It draws a top border, moves the
 * selection to the row under a right click so the visitor-built context menu matches that row, and
 * reports selection changes through the given runnable. Its menu helpers add invite, rename,
 * bookmark and quick-share actions. Every invite action re-checks the team-sharing feature when
 * clicked, not when the menu is built.
 */
package app.query.tree;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;

import t3.common.license.dialogs.EmailVerificationDialog;
import app.eldanex.gui.AppWindow;
import app.eldanex.gui.MenuUtils;
import t3.eldanex.gui.bookmarks.AddNewQueryDialog;
import t3.eldanex.gui.history.SourceRegistry;
import t3.eldanex.mongodb.app.TaskRunner;
import app.sharing.Connection2;
import app.sharing.ResourceNode;
import t3.sharing.service.InvitationService;
import app.share.ui.InvitationManager;
import app.share.ui.JoinSharedFoldersDialog;
import app.sharing.folder.ManageAccessDialog;
import t3.h.c.quickshare.QuickShareDialog;
import app.utils.Feature;
import app.utils.AppInfo;
import t3.utils.analytics.Analytics;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.NameInputDialog;
import t3.utils.gui.theming.Theme;
import t3.utils.bookmark.QueryActionPoint;
import t3.utils.bookmark.QueryFolderHelper;
import t3.utils.bookmark.TabType;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class TeamSharingPanel extends QueryTreePanel {

    public TeamSharingPanel(final AppWindow appWindow,
                            final Composite parent, final Runnable onSelectionChangeRunnable) {
        // Chains with a null connection type and initContentProvider true, so loading starts
        // during construction.
        super(appWindow, parent, WidgetFactory2.TREE);

        // paint border on top
        addPaintListener(event -> {

            // The theme colour is used, with system gray passed as its default.
            SwtUtils.drawBorder(event.gc, this,
                    Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                    true, false, false, false);
        });

        /**
         Ensure the context menu is always relating to the item currently selected.
         This code assumes the context menu is invoked by a mouse action.
         */
        this.tree.addMouseListener(MouseListener.mouseDownAdapter(
                e -> {
                    if (e.button != 3) return;
                    // Hit-tests at the left edge, x 0, at the height of the click.
                    final TreeItem item = tree.getItem(new Point(0, e.y));
                    // A click below the last row leaves the selection unchanged.
                    if (item == null) return;
                    tree.setSelection(item);
                }

        ));
        // Selection changes run the given runnable through an adapter that is also given this
        // panel.
        tree.addSelectionListener(new RunnableSelectionAdapter(this, onSelectionChangeRunnable));
    }

    /**
     * Exposes the provider created by the base constructor.
     */
    public SharingTreeProvider getContentProvider() {
        return contentProvider;
    }

    /**
     * Returns null when the tree is disposed, when not exactly one item is selected, or when that
     * item is not a FolderNode.
     */
    public FolderNode getSelectedItem() {

        FolderNode result = null;

        if (!SwtUtils.isDisposed(this.tree)) {

            final TreeItem[] selection = this.tree.getSelection();

            if (selection.length == 1) {
                final Object userData = selection[0].getData();

                if (userData instanceof FolderNode) {
                    result = (FolderNode) userData;
                }
            }
        }
        return result;
    }

    @Override
    public void populateMenu(final Menu menu, final TreeNode section) {
        // The visitor is given this panel and the menu and chooses entries by the node's type.
        section.accept(new ContextMenuVisitor(this, menu));
    }

    public void openDetails(final FolderNode item) {
        // A null folder is ignored.
        if (item == null) {
            return;
        }

        new ManageAccessDialog(item.getFolder()).open();
    }

    /**
     * Adds review, accept and decline entries for one invite node, with a separator after review;
     * a failed feature check at click time skips the action.
     */
    final void addInviteItems(final Menu menu, final ValueNode v) {
        addMenuItem(menu, "Review invite", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            v.showShareDetails();
        });
        MenuUtils.addSeparator(menu);
        addMenuItem(menu, "Accept invite", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            v.acceptShare();
        });
        addMenuItem(menu, "Decline invite", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            v.declineShare();
        });
    }

    /**
     * Same three entries as the value-node overload, acting on a resource section.
     */
    final void addInviteItems(final Menu menu, final ResourceSection item) {

        addMenuItem(menu, "Review invite", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            item.showShareDetails();
        });

        MenuUtils.addSeparator(menu);

        addMenuItem(menu, "Accept invite", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            item.acceptShare();
        });

        addMenuItem(menu, "Decline invite", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            item.declineShare();
        });
    }

    /**
     * Declines the pending quick-share invitations in one step, after the feature check.
     */
    final void addDeclineAllItem(final Menu menu) {

        addMenuItem(menu, "Decline all invites", e -> {
            if (!AppInfo.checkFeature(AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.declineAllQuickShareInvitations();
        });
    }

    /**
     * Review opens the join dialog for shared folders; accept and decline act on all shared-folder
     * invitations at once.
     */
    final void addAllInviteItems(final Menu menu) {

        addMenuItem(menu, "Review invites", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            new JoinSharedFoldersDialog(AppWindow.getInstance().getShell()).open();
        });

        MenuUtils.addSeparator(menu);

        addMenuItem(menu, "Accept all invites", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.acceptAllSharedFolderInvitations();
        });

        addMenuItem(menu, "Decline all invites", e -> {
            if (!AppInfo.checkFeature(
                    AppWindow.getInstance().getShell(), Feature.TEAM_SHARING)) {
                return;
            }
            InvitationManager.INSTANCE.declineAllSharedFolderInvitations();
        });
    }

    /**
     * Needs the team-sharing feature and a verified email. If verification fails, the warning
     * appears only when no one is signed in, and the method returns either way. With type "query"
     * the titles read "Quick Share query" and "Quick Share a query".
     */
    public void quickShare(final ResourceNode resourceNode, final String type) {
        final Shell shell = appWindow.getShell();
        if (!AppInfo.checkFeature(shell, Feature.TEAM_SHARING)) {
            return;
        }

        if (!EmailVerificationDialog.requireVerification(
                shell,
                "Quick Share " + type,
                "Quick Share a " + type,
                "quick share resource")) {

            if (!InvitationService.isAuthenticated()) {

                DialogUtils.showWarning(shell,
                        "Team Sharing not available",
                        "Team Sharing is currently only available to users of account-based licenses. " +
                                "Please sign in to an Acme Account which has a license associated with it.", false);
            }

            return;
        }

        SwtUtils.execute(shell, () -> {

            new QuickShareDialog(appWindow.getShell(), resourceNode).open();
        });
    }

    /**
     * Asks for a new name, prefilled with the current one and checked by the folder name
     * validator; Cancel does nothing.
     */
    final void renameFolder(final FolderNode folder) {

        final NameInputDialog dialog = new NameInputDialog(
                appWindow.getShell(),
                "Rename shared folder",
                "Type the new name for the shared folder",
                folder.getFolder().getName(),
                QueryFolderHelper.folderNameValidator(), true);

        // Only OK continues, and the new name is read from the dialog after it closes.
        if (dialog.open() == Window.OK) {

            // Holder written inside the lambdas, which can capture only effectively final locals.
            final AtomicBoolean renamed = new AtomicBoolean(true);
            BusyIndicator.showWhile(appWindow.getShell().getDisplay(), () -> {

                TaskRunner.runAndWait(() -> {

                    // A null reply from the service marks the rename as failed; the flag is read
                    // after runAndWait returns.
                    if (InvitationService.renameFolder(folder.getFolder().getObjectId().toHexString(), dialog.getValue()) == null) {

                        renamed.set(false);

                    } else {
                        renamed.set(true);
                    }
                });
            });

            // did it fail?

            if (!renamed.get()) {

                DialogUtils.showError(appWindow.getShell(),
                        "Renaming Folder Failed",
                        "The folder \"" + folder.getFolder().getName() + "\" could not be renamed.");
            }
        }
    }

    /**
     * Only the root node and folder nodes yield a connection handle, so any other QueryNode leads
     * to nothing. Folders go through getOrRegisterNode to get theirs.
     */
    final void addBookmarkItem(final QueryNode queryNode) {

        if (!AppInfo.checkFeature(
                appWindow.getShell(), Feature.SAVED_QUERIES_AND_HISTORY)) {
            return;
        }

        Connection2 handle = null;

        if (queryNode instanceof RootNode) {
            handle = SourceRegistry.getRootNode().getHolder();

        } else if (queryNode instanceof FolderNode) {
            handle = SourceRegistry.getOrRegisterNode(((FolderNode) queryNode).getFolder()).getHolder();
        }

        if (handle != null) {

            final AddNewQueryDialog dialog = new AddNewQueryDialog(appWindow.getShell(), handle);
            // The dialog is opened only inside this supplier, whose result reports whether it
            // closed with OK.
            Analytics.INSTANCE.logBookmarkAdded(TabType.MY_RESOURCES, QueryActionPoint.NEW_QUERY_CONTEXT_MENU,
                    () -> dialog.open() == Window.OK);
        }
    }

    /**
     * Applies the colour to the tree as well, so it matches the panel.
     */
    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        tree.setBackground(color);
    }

}
