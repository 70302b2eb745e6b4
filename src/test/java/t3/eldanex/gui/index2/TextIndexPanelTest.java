/*
 * Builds a text index panel on a real SWT shell over a three-field schema. It checks which names
 * the panel's combo offers and how addField writes weights into an IndexDefinition registered as
 * the edit state's change listener.
 */
package t3.eldanex.gui.index2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.utils.document.DocField;
import app.utils.document.DocNode;
import app.utils.document.FieldType;
import app.utils.document.RootNode;
import t3.eldanex.gui.index.IndexManagerTab;
import t3.eldanex.gui.index.model.IndexDefinition;
import t3.utils.connman.version.MongoServerVersion;

/**
 * The weights of a text index: each field of the collection's schema can be weighted once, and
 * the weights go into the index definition.
 */
class TextIndexPanelTest {

    @Test
    void eachFieldIsWeightedOnceAndTheWeightsGoIntoTheDefinition() {
        Shell shell = new Shell(Display.getDefault());
        // The shell is disposed in finally so that a failed assertion does not leave a window open
        // on the shared display.
        try {
            RootNode schema = new RootNode();
            schema.addChild(new DocNode("title", FieldType.STRING));
            schema.addChild(new DocNode("body", FieldType.STRING));
            // The all-fields node appears in the combo as the wildcard key $**.
            schema.addChild(new DocNode(IndexManagerTab.ALL_FIELDS_LABEL, FieldType.ALL_TEXT_FIELDS));
            IndexEditState state = new IndexEditState(true, false, MongoServerVersion.ofMajorMinor(6, 0), schema, "", false);
            IndexDefinition definition = new IndexDefinition();
            // Registering the definition as the change listener is what makes the panel's edits
            // reach getWeights.
            state.setChangeListener(definition);
            TextIndexPanel panel = new TextIndexPanel();
            panel.createControl(state, shell);
            assertEquals(List.of("title", "body", "$**"), List.of(panel.fieldNameCombo.getItems()), "the all-fields entry weights the wildcard key");

            panel.addField("title", 5);
            // A second weight for title is ignored, so the first value, 5, stays.
            panel.addField("title", 9);

            List<?> weights = definition.getWeights();
            assertEquals(1, weights.size(), "a field already weighted is not added again");
            assertEquals("title", ((DocField) weights.get(0)).getName());
            assertEquals(5, ((DocField) weights.get(0)).getValue());
            // After a refresh, fields that already have a weight drop out of the combo.
            panel.refreshFieldNames();
            assertEquals(List.of("body", "$**"), List.of(panel.fieldNameCombo.getItems()));
        } finally {
            shell.dispose();
        }
    }
}
