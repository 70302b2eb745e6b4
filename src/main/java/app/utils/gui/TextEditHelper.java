package app.utils.gui;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Undo and redo of the text typed into a StyledText or Text. Each change of the text is one step.
 * The helper of a widget is kept in the widget's data.
 */
public final class TextEditHelper {

    private static final String DATA_KEY = TextEditHelper.class.getName();

    private final Control control;
    private final Deque<String> undoStack = new ArrayDeque<>();
    private final Deque<String> redoStack = new ArrayDeque<>();
    private String current;
    private boolean restoring;

    private TextEditHelper(Control control) {
        this.control = control;
        this.current = getText();
        ModifyListener listener = e -> textModified();
        if (control instanceof StyledText) {
            ((StyledText) control).addModifyListener(listener);
        } else {
            ((Text) control).addModifyListener(listener);
        }
    }

    /**
     * Starts recording the changes of a StyledText or Text.
     */
    public static TextEditHelper install(Control control) {
        TextEditHelper helper = new TextEditHelper(control);
        control.setData(DATA_KEY, helper);
        return helper;
    }

    /**
     * @return the helper of the StyledText or Text, installed on first use
     */
    public static TextEditHelper forControl(Control control) {
        Object helper = control.getData(DATA_KEY);
        return helper instanceof TextEditHelper ? (TextEditHelper) helper : install(control);
    }

    public static void undo(StyledText text) {
        forControl(text).undo();
    }

    public static void redo(StyledText text) {
        forControl(text).redo();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    /**
     * Takes the text the widget has now as the start of its history, dropping the steps before.
     */
    public void apply() {
        undoStack.clear();
        redoStack.clear();
        current = getText();
    }

    public void undo() {
        if (canUndo()) {
            redoStack.push(current);
            restore(undoStack.pop());
        }
    }

    public void redo() {
        if (canRedo()) {
            undoStack.push(current);
            restore(redoStack.pop());
        }
    }

    private void restore(String text) {
        restoring = true;
        try {
            current = text;
            if (control instanceof StyledText) {
                ((StyledText) control).setText(text);
            } else {
                ((Text) control).setText(text);
            }
        } finally {
            restoring = false;
        }
    }

    private void textModified() {
        if (restoring) {
            return;
        }
        String text = getText();
        if (!text.equals(current)) {
            undoStack.push(current);
            redoStack.clear();
            current = text;
        }
    }

    private String getText() {
        return control instanceof StyledText ? ((StyledText) control).getText() : ((Text) control).getText();
    }
}
