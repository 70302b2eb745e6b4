/*
 * Creates an AiHelpComposite, disposes its shell, then changes and saves the preferences,
 * expecting the save not to throw once the helper is gone. The proxy username gets an "x" appended
 * so the preferences really change; the finally block puts the old name back and saves again, so
 * later tests see the original preferences.
 */
package t3.eldanex.gui.aihelp;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.preferences.AppPreferences;

/**
 * The AI helper follows the preferences only while it is shown.
 */
class AiHelpCompositeTest {

    @Test
    void aDisposedHelperNoLongerFollowsThePreferences() {
        Shell shell = new Shell(Display.getDefault());
        new AiHelpComposite(shell, null, null, null);
        shell.dispose();

        AppPreferences preferences = AppPreferences.getInstance();
        String username = preferences.getProxySettings().getUsername();
        preferences.getProxySettings().setUsername(username + "x");
        try {
            assertDoesNotThrow(preferences::save);
        } finally {
            preferences.getProxySettings().setUsername(username);
            preferences.save();
        }
    }
}
