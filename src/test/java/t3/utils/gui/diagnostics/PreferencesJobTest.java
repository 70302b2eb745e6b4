package t3.utils.gui.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ProxySelector;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.AppWindowFactory;
import app.utils.LicensedEdition;
import app.utils.gui.LabeledTextField;
import t3.common.network.proxy.ProxyConfigs;
import t3.common.network.proxy.ProxyMode;
import t3.utils.connman.aihelper.AiHelperAccount;
import t3.utils.preferences.AppPreferences;
import t3.utils.security.secrets.ProtectedPassword;
import t3.utils.state.TabContext;

/**
 * The main window's options entry opens the preferences; OK saves every page into the preferences.
 * The pages lie beside the category tree, and clearing the search shows every category again.
 */
class PreferencesJobTest {

    Display display;
    AppWindow window;
    long delay;
    List<String> dialogs = new ArrayList<>();

    @BeforeEach
    void openWindow() {
        display = Display.getDefault();
        window = new AppWindowFactory().createWindow(new TabContext("display", display));
        delay = AppPreferences.getInstance().getNotificationDelay();
        // no stored secrets: those another test left under a key store no longer active can't be read
        AppPreferences.getInstance().setAiHelperAccount(new AiHelperAccount());
        AppPreferences.getInstance().getProxySettings().setPassword(new ProtectedPassword(new char[0]));
    }

    @AfterEach
    void restoreDelay() {
        AppPreferences.getInstance().setNotificationDelay(delay);
        AppPreferences.getInstance().save();
    }

    /** Closes every new dialog; the preferences are first given the action, then their OK. */
    Runnable answer(Consumer<Shell> action) {
        List<Shell> before = List.of(display.getShells());
        return new Runnable() {
            boolean pressed;

            public void run() {
                // re-armed first: pressing OK may open the next dialog, which waits in its own loop
                display.timerExec(300, this);
                for (Shell dialog : display.getShells()) {
                    if (!before.contains(dialog) && !dialog.isDisposed() && dialog.isVisible()) {
                        dialogs.add(dialog.getText());
                        if (!pressed && dialog.getText().equals("Preferences")) {
                            pressed = true;
                            action.accept(dialog);
                            dialog.getDefaultButton().notifyListeners(SWT.Selection, null);
                        } else {
                            dialog.close();
                        }
                    }
                }
            }
        };
    }

    @Test
    void theOptionsEntryOpensThePreferencesAndOkSavesThem() {
        long seconds = delay / 1000 == 7 ? 8 : 7;
        Runnable pressOk = answer(dialog -> findSpinner(dialog).setSelection((int) seconds));
        // the pages are built one by one after the dialog opens
        display.timerExec(2000, pressOk);
        window.showOptions();
        display.timerExec(-1, pressOk);

        assertEquals(List.of("Preferences"), dialogs);
        assertEquals(seconds * 1000, AppPreferences.getInstance().getNotificationDelay());
    }

    @Test
    void okBeforeThePagesAreBuiltKeepsTheStoredValues() {
        Runnable pressOk = answer(dialog -> {});
        // runs before the dialog's own queued task that builds the pages
        display.asyncExec(pressOk);
        window.showOptions();
        display.timerExec(-1, pressOk);

        assertEquals(List.of("Preferences"), dialogs);
        assertEquals(delay, AppPreferences.getInstance().getNotificationDelay());
    }

    @Test
    void thePagesLieBesideTheCategoriesAndClearingTheSearchShowsThemAll() {
        boolean[] beside = new boolean[1];
        int[] categories = new int[1];
        Runnable pressOk = answer(dialog -> {
            // the dialog's area: the categories' pane first, the pages' pane last
            Control[] panes = ((Composite) ((Composite) dialog.getChildren()[0]).getChildren()[0]).getChildren();
            beside[0] = panes[panes.length - 1].getBounds().x >= panes[0].getBounds().width;
            LabeledTextField search = (LabeledTextField) find(dialog, LabeledTextField.class::isInstance);
            search.setText("notification");
            search.setText("");
            categories[0] = ((Tree) find(dialog, Tree.class::isInstance)).getItemCount();
        });
        display.timerExec(2000, pressOk);
        window.showOptions();
        display.timerExec(-1, pressOk);

        assertEquals(List.of("Preferences"), dialogs);
        assertTrue(beside[0]);
        assertTrue(categories[0] > 0);
    }

    /** Reset all to default shows and saves the local time zone again, in place of the chosen one. */
    @Test
    void resetAllToDefaultResetsTheTimeZone() {
        AppPreferences.getInstance().setTimeZone("+05:30");
        Runnable confirm = new Runnable() {
            public void run() {
                display.timerExec(100, this);
                for (Shell dialog : display.getShells())
                    if (dialog.isVisible() && dialog.getText().equals("Reset all to default"))
                        find(dialog, c -> c instanceof Button && "OK".equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);
            }
        };
        Runnable pressOk = answer(dialog -> {
            display.timerExec(100, confirm);
            find(dialog, c -> c instanceof Button && "Reset all to default".equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);
            display.timerExec(-1, confirm);
        });
        display.timerExec(2000, pressOk);
        window.showOptions();
        display.timerExec(-1, pressOk);

        assertEquals("Local Time Zone", AppPreferences.getInstance().getTimeZone());
    }

    /** Reset all to default after ticking the age purge saves the default (off) the box shows again. */
    @Test
    void resetAllToDefaultAfterTickingTheAgePurgeSavesItOff() {
        AppPreferences.getInstance().setPurgeByAge(false);
        Runnable confirm = new Runnable() {
            public void run() {
                display.timerExec(100, this);
                for (Shell dialog : display.getShells())
                    if (dialog.isVisible() && dialog.getText().equals("Reset all to default"))
                        find(dialog, c -> c instanceof Button && "OK".equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);
            }
        };
        Runnable pressOk = answer(dialog -> {
            Button purge = (Button) find(dialog, c -> c instanceof Button && "Purge Collection History items older than:".equals(((Button) c).getText()));
            purge.setSelection(true);
            purge.notifyListeners(SWT.Selection, null);
            display.timerExec(100, confirm);
            find(dialog, c -> c instanceof Button && "Reset all to default".equals(((Button) c).getText())).notifyListeners(SWT.Selection, null);
            display.timerExec(-1, confirm);
        });
        LicensedEdition.grant();
        try {
            display.timerExec(2000, pressOk);
            window.showOptions();
            display.timerExec(-1, pressOk);
        } finally {
            LicensedEdition.revoke();
        }

        assertFalse(AppPreferences.getInstance().isPurgeByAge());
    }

    /** Network access chosen again after the system proxy is kept: connections no longer use the system proxy. */
    @Test
    void theNetworkAccessProxyChosenAfterTheSystemProxyIsKept() {
        // as an earlier OK with the system proxy chosen stored it
        AppPreferences.getInstance().getProxySettings().setMode(ProxyMode.SYSTEM);
        AppPreferences.getInstance().setNetworkProxyDisabled(true);
        Runnable pressOk = answer(dialog -> {
            Button network = (Button) find(dialog, c -> c instanceof Button && "Network access proxy config.".equals(((Button) c).getText()));
            network.setSelection(true);
            network.notifyListeners(SWT.Selection, null);
        });
        try {
            display.timerExec(2000, pressOk);
            window.showOptions();
            display.timerExec(-1, pressOk);

            assertNotSame(ProxySelector.getDefault(), ProxyConfigs.from(AppPreferences.getInstance()));
        } finally {
            AppPreferences.getInstance().getProxySettings().setMode(ProxyMode.NETWORK);
            AppPreferences.getInstance().setNetworkProxyDisabled(false);
        }
    }

    /**
     * OK in the free edition, whose AI helper page shows "Enable AI Helper" off and greyed, keeps the
     * stored setting, so the helper is still on in a paid edition (OK stored it off).
     */
    @Test
    void okInTheFreeEditionKeepsTheAiHelperEnabled() {
        AppPreferences.getInstance().setAiHelperEnabled(true);
        Runnable pressOk = answer(dialog -> { });
        display.timerExec(2000, pressOk);
        window.showOptions();
        display.timerExec(-1, pressOk);

        assertTrue(AppPreferences.getInstance().isAiHelperEnabled());
    }

    /** The notifications page's spinner, the only one that goes up to 120 seconds. */
    static Spinner findSpinner(Control control) {
        return (Spinner) find(control, c -> c instanceof Spinner && ((Spinner) c).getMaximum() == 120);
    }

    /** The first control in the control's tree that passes the test. */
    static Control find(Control control, Predicate<Control> test) {
        if (test.test(control)) {
            return control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Control found = find(child, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
