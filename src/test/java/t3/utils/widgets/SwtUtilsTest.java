/*
 * Exercises the SwtUtils helpers and two widgets built on them, ControlTabFolder and SharingTree,
 * against real widgets. Each test gets a new Shell on the default Display, and that shell is
 * disposed afterwards, so widgets from one test never reach the next. The tests run on the thread
 * that owns the Display, which is why UI-thread work runs inline.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.query.tree.TreeNode;
import app.query.tree.VirtualFolderNode;
import app.sharing.folder.SharingTree;
import t3.eldanex.gui.reschema.CheckState;
import t3.utils.gui.images.IconName;

class SwtUtilsTest {

    /**
     * Replaced before each test and disposed after it.
     */
    private Shell shell;

    @BeforeEach
    void openShell() {
        // Display.getDefault() makes the calling thread the display's UI thread the first time it
        // is called.
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void closeShell() {
        // Disposing the shell also disposes every widget created inside it.
        shell.dispose();
    }

    @Test
    void disposedAndMissingWidgetsCountAsDisposedAndGetNoWork() {
        Button button = new Button(shell, SWT.PUSH);
        // A null widget counts as disposed, so callers need no separate null check.
        assertTrue(SwtUtils.isDisposed(null));
        assertFalse(SwtUtils.isNullOrDisposed(button));
        button.dispose();
        // True as soon as one argument is disposed: the label is live but the button is not.
        assertTrue(SwtUtils.anyDisposed(new Label(shell, SWT.NONE), button));
        AtomicBoolean ran = new AtomicBoolean();
        // The action is skipped because the button was disposed just before.
        SwtUtils.runIfNotDisposed(button, () -> ran.set(true));
        assertFalse(ran.get());
        // on the UI thread the code runs at once
        SwtUtils.runOnUiThread(() -> ran.set(true));
        assertTrue(ran.get());
    }

    @Test
    void separatorSpansTheGridAndRecursiveEnablingReachesChildren() {
        // Three columns, so the separator's span can be told apart from the default of one.
        shell.setLayout(GridLayoutBuilder.create().columns(3).build());
        Label separator = SwtUtils.addSeparator(shell);
        // The separator spans all three columns of its parent's grid.
        assertEquals(3, ((GridData) separator.getLayoutData()).horizontalSpan);
        Composite panel = new Composite(shell, SWT.NONE);
        Text text = new Text(panel, SWT.BORDER);
        // Disabling the panel reaches the text field nested inside it.
        SwtUtils.setEnabledRecursive(panel, false);
        assertFalse(text.getEnabled());
        // Surrounding spaces are accepted: " 42 " gives 42, while "4x" below gives null rather
        // than throwing.
        text.setText(" 42 ");
        assertEquals(42, SwtUtils.getInteger(text));
        text.setText("4x");
        assertNull(SwtUtils.getInteger(text));
    }

    @Test
    void tabItemOfFindsTheTabHoldingANestedControl() {
        CTabFolder folder = new CTabFolder(shell, SWT.NONE);
        Composite page = new Composite(folder, SWT.NONE);
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setControl(page);
        // The button sits in the page that the tab item shows, so the lookup has to climb from the
        // button to the page to find the item.
        assertEquals(item, SwtUtils.tabItemOf(new Button(page, SWT.PUSH)));
    }

    @Test
    void sortDirectionsCycleAndColoursPackAsRgb() {
        // The sort cycle goes UP to DOWN to NONE, invertDirection turns NONE into UP, and an
        // unknown value such as 12345 normalizes to NONE.
        assertEquals(SWT.DOWN, SwtUtils.nextSortDirection(SWT.UP));
        assertEquals(SWT.NONE, SwtUtils.nextSortDirection(SWT.DOWN));
        assertEquals(SWT.UP, SwtUtils.invertDirection(SWT.NONE));
        assertEquals(SWT.NONE, SwtUtils.normalizeDirection(12345));
        // Red fills bits 16 to 23, green bits 8 to 15 and blue bits 0 to 7, so (10, 11, 12) packs
        // to 0x0A0B0C, and intToRgb unpacks it back.
        assertEquals(0x0A0B0C, SwtUtils.rgbToInt(new RGB(10, 11, 12)));
        assertEquals(new RGB(10, 11, 12), SwtUtils.intToRgb(0x0A0B0C));
    }

    @Test
    void aControlKeepsItsTabWhenAnotherIsInsertedBeforeIt() {
        ControlTabFolder folder = new ControlTabFolder(shell, false);
        Composite first = new Composite(folder, SWT.NONE);
        Composite inserted = new Composite(folder, SWT.NONE);
        folder.addTab("First", first);
        // Inserting at index 0 moves "First" to index 1, so selectControl has to find its tab by
        // control and not by the index it first had.
        folder.addTab("Inserted", inserted, 0);
        folder.selectControl(first);
        assertEquals("First", folder.getSelection().getText());
    }

    @Test
    void aFolderWithSomeNodesCheckedShowsGreyAndCheckingItAboveClearsTheGrey() {
        // Builds the tree Top > Sub > (Orders, Stock).
        TreeNode orders = folder("Orders");
        TreeNode sub = folder("Sub", orders, folder("Stock"));
        TreeNode top = folder("Top", sub);
        SharingTree tree = new SharingTree(shell, List.of(top));
        // Only Orders is checked, so Sub has one of its two children checked and shows as partly
        // checked.
        tree.setCheckState(orders, CheckState.CHECKED);
        // The first child of the Top row, which is the Sub row.
        TreeItem subItem = tree.tree.getItem(0).getItem(0);
        // SWT shows the grey of a row only while the row is checked
        assertTrue(subItem.getChecked() && subItem.getGrayed());
        // Only the node checked directly is listed, not the partly checked folders above it.
        assertEquals(List.of(orders), tree.getCheckedElements());

        // Checking the top folder checks all four nodes and clears Sub's grey.
        tree.setCheckState(top, CheckState.CHECKED);
        assertFalse(subItem.getGrayed());
        assertEquals(4, tree.getCheckedElements().size());
    }

    /** A folder of the sharing tree holding the nodes given. */
    private static TreeNode folder(String name, TreeNode... children) {
        // An anonymous subclass whose reload does nothing and whose icon is null, so the node
        // needs no data source and no images.
        VirtualFolderNode node = new VirtualFolderNode(name) {
            {
                // The initializer block fills the children before the node is returned.
                items.addAll(List.of(children));
            }

            @Override
            public void reload(boolean reset) {
            }

            @Override
            public IconName getIcon() {
                return null;
            }
        };
        // Links each child back to the new folder, so parent-to-child and child-to-parent links
        // agree.
        for (TreeNode child : children) {
            child.setParent(node, null);
        }
        return node;
    }
}
