package t3.eldanex.gui.aihelp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindowFactory;
import app.utils.gui.LabeledTextField;
import t3.utils.state.TabContext;

/**
 * The AI helper's Send: the AI helper is not in the free edition, so a question asks for the
 * upgrade and nothing is sent.
 */
class AiHelperJobTest {

    private static <T> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void aQuestionAsksForTheUpgradeInTheFreeEdition() {
        Display display = Display.getDefault();
        new AppWindowFactory().createWindow(new TabContext("display", display));
        Shell shell = new Shell(display);
        try {
            AiHelpComposite helper = new AiHelpComposite(shell, null, null, null);
            LabeledTextField question = find(helper, LabeledTextField.class, null);
            question.setText("orders of the last week");

            List<String> prompts = new ArrayList<>();
            List<Shell> before = List.of(display.getShells());
            Runnable closePrompts = new Runnable() {
                public void run() {
                    for (Shell prompt : display.getShells()) {
                        if (!before.contains(prompt) && !prompt.isDisposed()) {
                            prompts.add(prompt.getText());
                            prompt.close();
                        }
                    }
                    display.timerExec(200, this);
                }
            };
            display.timerExec(200, closePrompts);
            find(helper, Button.class, "Send").notifyListeners(SWT.Selection, new Event());
            display.timerExec(-1, closePrompts);

            assertEquals(List.of("Upgrade to unlock"), prompts);
            assertEquals("orders of the last week", question.getText().get());
        } finally {
            shell.dispose();
        }
    }
}
