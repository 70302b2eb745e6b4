/*
 * Creates a folder under the view's current item through QueryFolderHelper's prompt, then selects
 * the new folder by its id. The item's ancestors are expanded before the prompt is shown.
 */
package t3.eldanex.gui.bookmarks;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.history.FolderItem;
import app.query.tree.TreeNode;
import t3.utils.bookmark.QueryFolderHelper;

class NewFolderListener extends SelectionAdapter {
    final BookmarkTab tab;

    NewFolderListener(BookmarkTab tab) {
        this.tab = tab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (tab.bookmarkView != null) {
            TreeNode item = tab.bookmarkView.getCurrentItem();

            // Set the item to pass back.
            AtomicReference<FolderItem> pass = new AtomicReference<>();
            if (item != null) {
                tab.bookmarkView.expandAncestors(item);

                // Show the new folder input.
                QueryFolderHelper.promptNewFolder(item,
                        AppWindow.getInstance().getShell(),
                        (flag, folder) -> {
                            // The folder goes into an AtomicReference because the lambda cannot
                            // reassign a local variable.
                            if (flag) {
                                pass.set(folder);
                            }
                        });
            }

            // Select the new node.
            if (pass.get() != null) {
                // pass is read right after promptNewFolder returns, so this selection runs only if
                // the callback already ran with flag true by then.
                tab.bookmarkView.selectUuid(pass.get().getId());
            }
        }
    }
}
