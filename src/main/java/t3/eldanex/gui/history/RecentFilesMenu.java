/*
 * Rebuilds a menu from a RecentFilesStore, one push item per remembered file, each opening its
 * path through a FileOpener when chosen. The TitledTab overload supplies an opener that routes the
 * file to the app window's recent-file handling for that tab. An empty store yields a single
 * disabled placeholder item.
 */
package t3.eldanex.gui.history;

import com.google.common.collect.Lists;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.AppWindow;
import app.utils.TitledTab;
import app.utils.gui.AcceleratorMenuItem;

public class RecentFilesMenu {
    public static void populateMenu(final Menu menu,
                                    final RecentFilesStore store,
                                    final TitledTab handler) {
        populateMenu(menu, store, (filename) -> AppWindow.getInstance().openRecentFile(handler, filename));
    }

    public static void populateMenu(final Menu menu,
                                    final RecentFilesStore store,
                                    final FileOpener opener) {
        // Reading the store also drops paths that are no longer regular files, so the list can
        // shrink between calls.
        final List recentFiles = store.getRecentFiles();

        // Remove the previous entries
        for (MenuItem item : menu.getItems()) {
            // Old items are disposed first so repeated calls do not stack duplicate entries.
            item.dispose();
        }

        if (recentFiles.isEmpty()) {
            final MenuItem menuItemRecent = new AcceleratorMenuItem(menu, SWT.PUSH);
            menuItemRecent.setText("No recent files");
            menuItemRecent.setEnabled(false);
        } else {
            // Items are added in the reverse of the store's order.
            for (final String recentFile : (List<String>) Lists.reverse(recentFiles)) {
                final MenuItem recentFileMenuItem = new AcceleratorMenuItem(menu, SWT.PUSH);

                // The label is the bare file name and the tooltip the normalized full path, e.g.
                // /a/./b/c.txt shows as c.txt with tooltip /a/b/c.txt; the normalized path is also
                // what gets opened.
                final Path path = Paths.get(recentFile).normalize();
                final String fileName = path.getFileName().toString();
                final String filePath = path.toString();

                recentFileMenuItem.setText(fileName);
                recentFileMenuItem.setToolTipText(filePath);

                recentFileMenuItem.addSelectionListener(new RecentFileOpenListener(opener, filePath));
            }
        }
    }
}
