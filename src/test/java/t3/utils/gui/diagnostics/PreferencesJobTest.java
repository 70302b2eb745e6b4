package t3.utils.gui.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import t3.utils.state.TabContext;

/**
 * The main window's options entry opens the preferences; OK saves every page and closes the
 * dialog without an error.
 */
class PreferencesJobTest {

    @Test
    void theOptionsEntryOpensThePreferencesAndOkSavesThem() {
        Display display = Display.getDefault();
        AppWindow window = new AppWindowFactory().createWindow(new TabContext("display", display));

        List<String> dialogs = new ArrayList<>();
        List<Shell> before = List.of(display.getShells());
        Runnable pressOk = new Runnable() {
            public void run() {
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed() && dialog.isVisible()) {
                        dialogs.add(dialog.getText());
                        Button ok = dialog.getDefaultButton();
                        if (ok != null && dialog.getText().equals("Preferences")) {
                            ok.notifyListeners(SWT.Selection, null);
                        } else {
                            dialog.close();
                        }
                    }
                }
                display.timerExec(300, this);
            }
        };
        // the pages are built one by one after the dialog opens
        display.timerExec(2000, pressOk);
        window.showOptions();
        display.timerExec(-1, pressOk);

        assertEquals(List.of("Preferences"), dialogs);
    }
}
