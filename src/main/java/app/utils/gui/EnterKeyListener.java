package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/** Listener that bubbles up the value being edited if the user has pressed enter */
class EnterKeyListener extends KeyAdapter {
    final PathField owner;
    final Consumer<String> onSubmit;

    EnterKeyListener(PathField owner, Consumer<String> onSubmit) {
        this.owner = owner;
        this.onSubmit = onSubmit;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Only the main Enter key matches; the keypad Enter has its own key code. Unlike focus
        // loss, this submits even when the text is unchanged.
        if (e.keyCode == '\r') {
            String t = owner.textField.getText();
            owner.value = t;
            onSubmit.accept(t);
        }
    }
}
