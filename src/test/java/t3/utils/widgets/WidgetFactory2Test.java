/*
 * Checks that the shared factory constants of WidgetFactory2, plus the COMBO one of WidgetFactory,
 * build widgets with the expected SWT style bits and header and line settings. Each style check
 * masks getStyle() with one bit, so other bits a factory adds do not affect the result. A new
 * shell per test holds the widgets and is disposed afterwards.
 */
package t3.utils.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WidgetFactory2Test {

    private Shell shell;

    @BeforeEach
    void openShell() {
        shell = new Shell(Display.getDefault());
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    @Test
    void sharedFactoriesMakeTheirKindOfWidgetTypedForTheCaller() {
        Text text = WidgetFactory2.TEXT.create(shell);
        assertTrue((text.getStyle() & SWT.BORDER) != 0);
        // COMBO is taken from WidgetFactory, not WidgetFactory2, and makes a read-only combo.
        Combo combo = WidgetFactory.COMBO.createCombo(shell);
        assertTrue((combo.getStyle() & SWT.READ_ONLY) != 0);
        // The toolbar carries both FLAT and NO_FOCUS.
        ToolBar toolBar = WidgetFactory2.TOOLBAR.createToolBar(shell);
        assertTrue((toolBar.getStyle() & SWT.FLAT) != 0);
        assertTrue((toolBar.getStyle() & SWT.NO_FOCUS) != 0);
        Text password = (Text) WidgetFactory2.PASSWORD_TEXT.create(shell);
        // A non-zero echo character means that typed characters are masked.
        assertTrue(password.getEchoChar() != 0);
    }

    @Test
    void tableAndTreeFlagsGiveStyleHeaderLinesAndCheckBoxes() {
        Table table = WidgetFactory2.TABLE.create(shell);
        assertTrue(table.getHeaderVisible());
        assertTrue(table.getLinesVisible());
        // A zero mask result shows that the plain TABLE factory adds no check boxes.
        assertEquals(0, table.getStyle() & SWT.CHECK);
        Table checked = WidgetFactory2.CHECKBOX_TABLE.createTable(shell);
        assertTrue((checked.getStyle() & SWT.CHECK) != 0);
        // SELECTION_TABLE hides the header and allows only single selection, unlike TABLE.
        Table list = WidgetFactory2.SELECTION_TABLE.create(shell);
        assertFalse(list.getHeaderVisible());
        assertTrue((list.getStyle() & SWT.SINGLE) != 0);

        // TREE shows its header and allows multiple selection without check boxes, and
        // CHECKBOX_TREE adds the CHECK bit.
        Tree tree = WidgetFactory2.TREE.createTree(shell);
        assertTrue(tree.getHeaderVisible());
        assertTrue((tree.getStyle() & SWT.MULTI) != 0);
        assertEquals(0, tree.getStyle() & SWT.CHECK);
        Tree checkTree = WidgetFactory2.CHECKBOX_TREE.create(shell);
        assertTrue((checkTree.getStyle() & SWT.CHECK) != 0);
    }
}
