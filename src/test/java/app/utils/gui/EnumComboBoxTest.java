/*
 * Checks that EnumComboBox reports only choices made by the user: select() changes the value
 * silently, while a Selection event from its Combo reaches the value listeners, records the
 * previous value and marks the change as the user's until fireSelectionChanged clears that mark.
 */
package app.utils.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class EnumComboBoxTest {

    enum Mode { FIRST, SECOND, THIRD }

    @Test
    void userChoiceGoesThroughTheSelectionHandlerAndIsReported() {
        Shell shell = new Shell(Display.getDefault());
        try {
            // Enum::name is the label function, so each item reads as its constant's name.
            EnumComboBox<Mode> combo = EnumComboBox.create(shell, Mode.class, Mode.SECOND, Enum::name);
            List<Mode> heard = new ArrayList<>();
            combo.addValueListener(heard::add);
            assertEquals(Mode.SECOND, combo.getSelectedValue());
            assertEquals("SECOND", combo.combo.getText());

            combo.select(Mode.FIRST);
            assertTrue(heard.isEmpty(), "a selection by the program is not reported");

            // Combo.select sends no event, so Selection is sent by hand as a click would; index 2
            // is THIRD in declaration order.
            combo.combo.select(2);
            combo.combo.notifyListeners(SWT.Selection, null);
            assertEquals(List.of(Mode.THIRD), heard);
            assertEquals(Mode.FIRST, combo.getPreviousValue());
            assertTrue(combo.isChangedByUser());

            combo.fireSelectionChanged();
            assertFalse(combo.isChangedByUser());
        } finally {
            shell.dispose();
        }
    }
}
