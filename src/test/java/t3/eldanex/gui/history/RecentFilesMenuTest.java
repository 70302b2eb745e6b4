/*
 * Drives the recent files menu against a store given a random name per test, so entries from one
 * test never reach another. Each test fills the store, deletes some of its files on disk and
 * rebuilds the menu with populateMenu, then reads the items back. The FileOpener used here adds
 * the chosen path to a list, which records what a selection would open. The temporary files are
 * removed and the shell disposed in finally, whether or not an assertion fails.
 */
package t3.eldanex.gui.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The recent files menu of an editor: the latest file first, files that are gone left out, and a
 * disabled entry while there are none.
 */
class RecentFilesMenuTest {

    @Test
    void listsTheLatestFileFirstAndOpensTheChosenOne() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        Path first = Files.createTempFile("recent", ".js");
        Path second = Files.createTempFile("recent", ".js");
        Path gone = Files.createTempFile("recent", ".js");
        try {
            RecentFilesStore store = new RecentFilesStore("test-" + UUID.randomUUID());
            Menu menu = new Menu(shell, SWT.POP_UP);
            List<String> opened = new ArrayList<>();

            // An empty store yields exactly one item, disabled, telling there are no recent files.
            RecentFilesMenu.populateMenu(menu, store, (FileOpener) opened::add);
            assertEquals(1, menu.getItemCount());
            assertEquals("No recent files", menu.getItem(0).getText());
            assertFalse(menu.getItem(0).getEnabled());

            store.addRecentFile(first.toString());
            store.addRecentFile(gone.toString());
            store.addRecentFile(second.toString());
            // gone is added between first and second and deleted only afterwards, so the rebuild
            // checks that a missing file is left out without disturbing the order of the files
            // still there.
            Files.delete(gone);
            RecentFilesMenu.populateMenu(menu, store, (FileOpener) opened::add);

            MenuItem[] items = menu.getItems();
            assertEquals(2, items.length);
            // second was added last and is listed first, shown by its file name alone, while the
            // full path is kept as the tooltip, as item 1 shows for first.
            assertEquals(second.getFileName().toString(), items[0].getText());
            assertEquals(first.toString(), items[1].getToolTipText());
            // Firing Selection on item 1 must hand the full path of first, not its shown name, to
            // the opener.
            items[1].notifyListeners(SWT.Selection, new Event());
            assertEquals(List.of(first.toString()), opened);
        } finally {
            Files.deleteIfExists(first);
            Files.deleteIfExists(second);
            shell.dispose();
        }
    }

    /** A file that is gone is dropped from the store: made again later, it is not listed again. */
    @Test
    void aFileThatWasGoneStaysOffTheListWhenMadeAgain() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        Path gone = Files.createTempFile("recent", ".js");
        try {
            RecentFilesStore store = new RecentFilesStore("test-" + UUID.randomUUID());
            Menu menu = new Menu(shell, SWT.POP_UP);
            store.addRecentFile(gone.toString());
            Files.delete(gone);
            // This rebuild sees the file missing, which by the test's rule drops the entry from
            // the store itself.
            RecentFilesMenu.populateMenu(menu, store, (FileOpener) file -> { });

            // The file is created again at the same path, so an empty menu here shows the entry
            // was removed from the store, not only skipped while the file was absent.
            Files.createFile(gone);
            RecentFilesMenu.populateMenu(menu, store, (FileOpener) file -> { });
            assertEquals(List.of("No recent files"), List.of(menu.getItems()).stream().map(MenuItem::getText).toList());
        } finally {
            Files.deleteIfExists(gone);
            shell.dispose();
        }
    }
}
