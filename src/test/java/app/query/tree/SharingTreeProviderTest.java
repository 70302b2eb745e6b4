package app.query.tree;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import java.util.concurrent.CompletableFuture;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.sharing.ConnectionType;
import t3.utils.state.TabContext;

/**
 * A section of the sharing tree refreshed from a background thread (as a connection opened from
 * the Connect drop-down does) reads the tree's busy state on the display thread, not on its own.
 */
class SharingTreeProviderTest {

    @Test
    void aRefreshFromABackgroundThreadRunsOnTheDisplayThread() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            SharingTreeProvider provider = new SharingTreeProvider(window, new TreeViewer(shell), ConnectionType.TASK);
            provider.getLoadFuture().join();
            QueryNode root = (QueryNode) provider.getRootItems().get(0);

            CompletableFuture<Void> refresh = CompletableFuture.runAsync(() -> provider.refreshTaskNode(root));
            assertDoesNotThrow(refresh::join);
            while (display.readAndDispatch()) {
                // runs the refresh handed to the display thread
            }
        } finally {
            shell.dispose();
        }
    }
}
