/*
 * Edits the cells of a MappingTreeViewer through its editing supports directly, without any
 * clicks. ObjectEditingSupport lists the SQL type choices of a column and applies one of them, and
 * TreeMappingEditor assigns a new table name to the root mapping. The collection is built from a
 * one-field sample, qty, so the root has a single column mapping to edit.
 */
package t3.eldanex.gui.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.sqlexport.ExportBinding;
import app.utils.sqlexport.mongomappings.CollectionMapping;
import app.utils.sqlexport.mongomappings.TypedFieldMapping;
import app.utils.sqlexport.schema.FieldContainerSchema;
import app.utils.sqlexport.schema.IdSchema;
import app.utils.sqlexport.schema.SchemaField;
import t3.utils.format.json.parser.JsonParser;

/**
 * The mapping tree's cells: a column's SQL type is chosen from the type profile, and the table
 * of the collection is renamed, as the tree then shows.
 */
class MappingTreeEditingTest {

    @Test
    void sqlTypeAndTableAreEditedInTheTree() throws Exception {
        Shell shell = new Shell(Display.getDefault());
        try {
            MappingTreeViewer viewer = new MappingTreeViewer(shell, SWT.NONE);
            FieldContainerSchema scanned = (FieldContainerSchema) SchemaField.buildType(null,
                    new JsonParser().parse("{\"qty\": 1}", false), true, true);
            IdSchema type = new IdSchema();
            scanned.getFields().forEach(type::addField);
            CollectionMapping root = new CollectionMapping("orders", type, "", 0);
            viewer.setRootMapping(root);

            // The cast to TypedFieldMapping holds for the mapping of the scanned number field qty.
            TypedFieldMapping qty = (TypedFieldMapping) root.getChildByName("qty");
            ObjectEditingSupport types = new ObjectEditingSupport(viewer.getTreeViewer());
            // The choices come from the type profile. One of them must have a label ending in
            // [DEFAULT].
            Object[] choices = types.getChoices(qty);
            assertTrue(Arrays.stream(choices).anyMatch(c -> types.getChoiceLabel(c).endsWith("[DEFAULT]")));
            // Takes the first choice other than the current type, so the assertion below sees a
            // real change and not the value already set.
            ExportBinding other = (ExportBinding) Arrays.stream(choices).filter(c -> c != qty.getTypeObject()).findFirst().get();
            types.applyChoice(qty, other);
            assertSame(other, qty.getTypeObject());

            TreeMappingEditor tables = new TreeMappingEditor(viewer.getTreeViewer());
            // The table name is assigned through the editor, and labelFor reads it back as the
            // tree shows it.
            tables.assignMapping(root, "orders_v2");
            assertEquals("orders_v2", MappingTreeViewer.labelFor(root));
        } finally {
            shell.dispose();
        }
    }
}
