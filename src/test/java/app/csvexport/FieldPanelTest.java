/*
 * Tests FieldPanel's reordering and ticking over four fields a to d, each test on a fresh shell
 * that is disposed afterwards. select reaches the panel's Table through the widget tree and
 * selects the named fields by their index in getFields. The panel's move and tick actions then act
 * on that table selection.
 */
package app.csvexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FieldPanelTest {

    private Shell shell;
    private FieldPanel panel;

    @BeforeEach
    void open() {
        shell = new Shell(Display.getDefault());
        panel = new FieldPanel(shell, ExportField.fromNames(List.of("a", "b", "c", "d")));
    }

    @AfterEach
    void close() {
        shell.dispose();
    }

    @Test
    void selectedFieldsMoveTogetherAndStopAtTheEnds() {
        // Moving c,d down does nothing, because d is already last; moving them up then shifts the
        // block past b, giving a,c,d,b.
        select("c", "d");
        panel.moveSelectionDown();
        assertEquals(List.of("a", "b", "c", "d"), names());

        panel.moveSelectionUp();
        assertEquals(List.of("a", "c", "d", "b"), names());
    }

    @Test
    void untickedFieldsAreLeftOutInOrder() {
        select("b", "d");
        panel.setSelectionTicked(false);
        // Unticking b and d leaves a and c, still in table order.
        assertEquals(List.of("a", "c"), panel.getTickedFieldNames());

        panel.setAllTicked(true);
        assertEquals(List.of("a", "b", "c", "d"), panel.getTickedFieldNames());
    }

    private void select(String... names) {
        // Relies on the panel being the shell's first child and its table the panel's first child.
        Table table = (Table) ((Composite) shell.getChildren()[0]).getChildren()[0];
        List selected = panel.getFields().stream().filter(f -> List.of(names).contains(((ExportField) f).getFieldName())).toList();
        int[] indices = selected.stream().mapToInt(f -> panel.getFields().indexOf(f)).toArray();
        table.setSelection(indices);
    }

    private List<String> names() {
        return panel.getFields().stream().map(f -> ((ExportField) f).getFieldName()).toList();
    }
}
