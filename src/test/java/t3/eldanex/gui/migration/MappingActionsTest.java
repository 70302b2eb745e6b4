/*
 * Drives MappingActions over a MappingTreeViewer whose root is a CollectionMapping built from a
 * two-field sample, name and qty. Each test starts from a new shell and viewer with the root
 * mapping selected. The actions work on the viewer's current selection and select what they
 * create, so each step of the first test depends on the selection that the step before left. The
 * second test reads the enabled state of the non-separator items that updateMenu puts into a menu.
 */
package t3.eldanex.gui.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.FieldMapping;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.format.json.parser.JsonParser;

/**
 * The mapping editor's actions on the mapping tree: add, move, exclude and remove mappings, and
 * the context menu that follows the selection.
 */
class MappingActionsTest {

    private Shell shell;
    private MappingTreeViewer viewer;
    private MappingActions actions;
    private CollectionMapping root;

    @BeforeEach
    void setUp() throws Exception {
        shell = new Shell(Display.getDefault());
        viewer = new MappingTreeViewer(shell, SWT.NONE);
        actions = new MappingActions(viewer);
        // The JSON sample becomes a schema through buildType. Its fields are then added to an
        // IdSchema, which is the type the collection mapping is built from.
        FieldContainerSchema scanned = (FieldContainerSchema) SchemaField.buildType(null,
                new JsonParser().parse("{\"name\": \"a\", \"qty\": 1}", false), true, true);
        IdSchema type = new IdSchema();
        scanned.getFields().forEach(type::addField);
        root = new CollectionMapping("orders", type, "", 0);
        viewer.setRootMapping(root);
        // Selects the root mapping. The first test's opening assertions are about this root
        // selection.
        viewer.selectFirst();
    }

    @AfterEach
    void tearDown() {
        shell.dispose();
    }

    private List<String> names() {
        // Reads only the root's direct children, so its size counts the top-level mappings.
        return root.getChildren().stream().map(m -> m.getColumn().getName()).collect(Collectors.toList());
    }

    @Test
    void mappingsAreAddedMovedExcludedAndRemoved() {
        // the collection's own mapping takes children but can't be removed or excluded
        assertTrue(actions.canAddChild());
        assertFalse(actions.canRemove());
        assertFalse(actions.canToggleInclude());

        // onSelected adds a child under the selected root and selects it. The two scanned fields
        // are children 0 and 1, so the new mapping lands at index 2.
        actions.onSelected();
        FieldMapping added = viewer.getSelectedMapping();
        assertEquals(3, root.getChildren().size());
        assertEquals(2, root.getChildren().indexOf(added));

        // moveUp shifts the selected mapping one place up, from index 2 to 1, and keeps it
        // selected.
        actions.moveUp();
        assertEquals(1, root.getChildren().indexOf(added));
        // A field's mapping can't take children, unlike the root mapping.
        assertFalse(actions.canAddChild());

        // execute adds a sibling after the selection and selects it. With the moved mapping at
        // index 1, the sibling takes index 2 and the second scanned field moves to 3, for four
        // children in all.
        actions.execute();
        FieldMapping sibling = viewer.getSelectedMapping();
        assertEquals(2, root.getChildren().indexOf(sibling));

        // Excluding a mapping marks it ignored and keeps it in the tree. isIncluded then reads
        // false for the selection.
        actions.setIncluded(false);
        assertTrue(sibling.isIgnored());
        assertFalse(actions.isIncluded());

        // performAction removes the selected mapping, so the four children become three and the
        // excluded sibling is gone.
        actions.performAction();
        assertFalse(root.getChildren().contains(sibling));
        assertEquals(3, names().size());
    }

    @Test
    void contextMenuOffersWhatTheSelectionAllows() {
        Menu menu = new Menu(shell);
        // Fills the menu for the root selection. Separators are filtered out, so the list holds
        // only the four action items, in menu order.
        actions.updateMenu(menu);
        List<Boolean> enabled = Arrays.stream(menu.getItems())
                .filter(item -> (item.getStyle() & SWT.SEPARATOR) == 0)
                .map(MenuItem::getEnabled)
                .collect(Collectors.toList());
        // on the collection's mapping: no sibling, no edit, no remove, no exclude
        assertEquals(List.of(false, false, false, false), enabled);

        // After a field mapping is selected and the same menu is filled again, its Remove item
        // must be enabled.
        viewer.select(root.getChildren().get(0));
        actions.updateMenu(menu);
        assertTrue(Arrays.stream(menu.getItems()).filter(item -> "Remove".equals(item.getText())).allMatch(MenuItem::getEnabled));
    }
}
