/*
 * Drives the master password flow end to end with real widgets. The data folder is moved to a temp
 * directory, and the Security page is set to a private key store with password "master" and saved.
 * A simulated next start then calls KeyStore.reset and
 * KeyStoreEncryptionGuard.ensureEncryptionCompatible, whose password dialog is answered by a
 * repeating timer. The saved connection's password "s3cret" must read back after the switch and
 * after the restart. The finally block stops the timer, removes the connection and puts back the
 * default mode, the data folder and readable passwords.
 */
package t3.utils.gui.collectionview.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import t3.utils.connman.store.ConnectionFileStore;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.KeyStoreMode;
import t3.utils.keystore.dialog.KeyStoreEncryptionGuard;
import t3.utils.keystore.dialog.PasswordPromptDialog;
import t3.utils.preferences.AppPreferences;

/**
 * The credential store's master password: the Security page of the preferences moves the saved
 * connection passwords to a private key store, and the next start asks for the master password
 * before they can be read again.
 */
class MasterPasswordJobTest {

    @Test
    void aMasterPasswordSetInThePreferencesIsAskedForOnTheNextStart() throws Exception {
        // The old value is kept so the finally block can restore the property, or clear it if it
        // was unset.
        String previousDir = System.getProperty("app.dataDir");
        // app.dataDir is redirected before KeyStore.useDefault, so the key store this test creates
        // lives under the new temp folder.
        System.setProperty("app.dataDir", Files.createTempDirectory("keystore").toString());
        KeyStore.useDefault();
        // As the start's guard does: saved passwords (here of other tests, under other settings
        // folders) that the key store can't read are cleared.
        ConnectionFileStore connections = new ConnectionFileStore(false);
        if (!connections.canDecrypt(KeyStore.getActive()))
            connections.clearPasswords();
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        Connection2 saved = new Connection2();
        saved.setName("Vaulted");
        saved.setPassword("s3cret");
        ConnectionManager.getInstance().getConnections().put(saved);
        // A one-element array lets the timer's runnable refer to itself to re-arm and lets the
        // finally block cancel it.
        Runnable[] prompt = new Runnable[1];
        try {
            KeyStoreSettingsPage page = new KeyStoreSettingsPage(shell);
            Composite composite = page.getComposite();
            List<Control> controls = new ArrayList<>();
            collect(composite, controls);
            Button privateButton = (Button) controls.stream()
                    .filter(c -> c instanceof Button && ((Button) c).getText().startsWith("Protect")).findFirst().orElseThrow();
            // setSelection on a widget sends no selection event, so the other choice is turned off
            // by hand and updateFieldsEnabled is called to enable the password fields.
            privateButton.setSelection(true);
            ((Button) controls.stream().filter(c -> c instanceof Button && ((Button) c).getText().startsWith("Use the default"))
                    .findFirst().orElseThrow()).setSelection(false);
            page.updateFieldsEnabled();
            // Every field with the PASSWORD style gets "master".
            for (Control control : controls)
                if (control instanceof Text && (control.getStyle() & SWT.PASSWORD) != 0)
                    ((Text) control).setText("master");
            // validate returns null when the page's inputs are accepted; save is only reached
            // then.
            assertEquals(null, page.validate());
            page.save();

            assertEquals(KeyStoreMode.PrivateKeyStore, AppPreferences.getInstance().getKeyStoreMode());
            assertEquals(KeyStoreMode.PrivateKeyStore, KeyStore.current().getMode());
            // After moving to the private store, the connection's password still decrypts to
            // "s3cret".
            assertEquals("s3cret", ConnectionManager.getInstance().getConnections().get(saved.getId()).getPassword().asString());

            // The next start: the key store is chosen again, through the master password prompt.
            KeyStore.reset();
            prompt[0] = () -> {
                // Only the prompt is answered: windows of other tests may still be open.
                for (Shell open : display.getShells()) {
                    if (!open.isDisposed() && open.getData() instanceof PasswordPromptDialog) {
                        List<Control> fields = new ArrayList<>();
                        collect(open, fields);
                        fields.stream().filter(c -> c instanceof Text).findFirst().ifPresent(t -> ((Text) t).setText("master"));
                        fields.stream().filter(c -> c instanceof Button && "OK".equals(((Button) c).getText()))
                                .forEach(ok -> ((Button) ok).notifyListeners(SWT.Selection, null));
                    } else if (!open.isDisposed() && open.getText().endsWith("Password Encryption")) {
                        // Should a password not be readable, it is cleared (the test then fails) rather
                        // than left waiting: Cancel there ends the program.
                        List<Control> fields = new ArrayList<>();
                        collect(open, fields);
                        fields.stream().filter(c -> c instanceof Button && ((Button) c).getText().contains("Clear"))
                                .forEach(clear -> ((Button) clear).notifyListeners(SWT.Selection, null));
                    }
                }
                // Re-arms every 200 ms, so a prompt that opens later is still answered; it runs
                // until the finally block cancels it.
                display.timerExec(200, prompt[0]);
            };
            display.timerExec(200, prompt[0]);
            // This call shows the master password prompt, and the timer armed above answers it
            // with "master".
            KeyStoreEncryptionGuard.ensureEncryptionCompatible(shell);

            assertTrue(KeyStore.isInitialized());
            assertEquals(KeyStoreMode.PrivateKeyStore, KeyStore.getActive().getMode());
            assertEquals("s3cret", ConnectionManager.getInstance().getConnections().get(saved.getId()).getPassword().asString());
        } finally {
            // timerExec with a negative delay cancels the pending runnable, so it no longer
            // touches open shells.
            if (prompt[0] != null)
                display.timerExec(-1, prompt[0]);
            ConnectionManager.getInstance().getConnections().removeAll(List.of(saved.getId()));
            AppPreferences.getInstance().setKeyStoreMode(KeyStoreMode.DefaultKeyStore);
            KeyStore.reset();
            shell.dispose();
            if (previousDir == null)
                System.clearProperty("app.dataDir");
            else
                System.setProperty("app.dataDir", previousDir);
            // Under the restored settings, saved passwords the active key store can't read are
            // cleared again so later tests can load connections.
            if (!connections.canDecrypt(KeyStore.getActive()))
                connections.clearPasswords();
        }
    }

    /**
     * Adds every descendant control depth-first, parents before their children.
     */
    private static void collect(Composite parent, List<Control> controls) {
        for (Control child : parent.getChildren()) {
            controls.add(child);
            if (child instanceof Composite)
                collect((Composite) child, controls);
        }
    }
}
