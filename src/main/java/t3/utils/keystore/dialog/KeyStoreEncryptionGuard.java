/*
 * Makes sure a key store is active, then checks that saved connection passwords can be decrypted
 * with it. A private key store is opened through a password prompt that can also reset it;
 * otherwise the default store is used. When either connection store cannot be decrypted, the user
 * either agrees to clear its passwords or the process exits. Listeners added through addListener
 * are called only after a reset creates a new private store.
 */
package t3.utils.keystore.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.connman.SshProfileValues;
import t3.utils.connman.store.ConnectionFileStore;
import t3.utils.connman.store.CryptoConnectionStore;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.KeyStoreMode;
import t3.utils.keystore.ResetKeyStoreDialog;
import t3.utils.preferences.AppPreferences;

@SuppressWarnings({"rawtypes", "unchecked"})
public class KeyStoreEncryptionGuard {
	// Static and never cleared, so every listener added stays for the life of the process.
	private static final List listeners = new ArrayList<>();

	public static void addListener(OnEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Ensures that the keystore used by t3 is valid and that any existing
	 * passwords were encrypted with it.
	 */
	public static void ensureEncryptionCompatible(Shell parent) {
		ConnectionFileStore mdbStore = new ConnectionFileStore(false);
		CryptoConnectionStore sqlStore = new CryptoConnectionStore();

		// make sure the key store is usable
		if (!KeyStore.isInitialized()) {
			if (AppPreferences.getInstance().getKeyStoreMode() != KeyStoreMode.DefaultKeyStore) {
				// private key store, ask for its password
				String message = null;
				// Repeats the prompt until a password opens the private store. message starts null
				// and carries the last error into the next prompt.
				passwordLoop:
				while (true) {
					PasswordPromptDialog dlg = new PasswordPromptDialog(parent);
					switch (dlg.showWithError(message)) {
					// Code 17 starts the reset flow. On success, all saved passwords were
					// encrypted with the old store, so both stores and the SSH profiles are
					// cleared and the decrypt checks below are skipped. On failure the prompt
					// shows again.
					case 17:
						if (resetKeyStore(parent)) {
							// reset saved credentials
							mdbStore.clearPasswords();
							sqlStore.clearPasswords();
							SshProfileValues.INSTANCE.clearPasswords();
							return;
						}
						break;

					case 0:
						char[] pwd = dlg.getPassword();
						try {
							// finally overwrites the password characters with '*' whether or not
							// opening succeeds, and before the labeled break runs.
							KeyStore.setActive(KeyStore.openPrivate(pwd));
						} catch (Exception e) {
							message = e.getMessage();
							break;
						} finally {
							Arrays.fill(pwd, '*');
						}
						break passwordLoop;

					// Any other result, such as closing the dialog, ends the process with status
					// 0.
					default:
						System.exit(0);
					}
				}
			} else {
				KeyStore.useDefault();
			}
		}

		// make sure we can decrypt the connections we have
		if (!mdbStore.canDecrypt(KeyStore.getActive())) {
			// Declining exits the process. Accepting clears only this store's passwords, and the
			// second store is then checked on its own.
			if (!DialogUtils.askRememberedOkCancel(parent,
				AppInfo.getName() + " Password Encryption",
				"The passwords stored in your MongoDB connections file weren't encrypted with your active encryption method. "
					+ AppInfo.getName()
					+ " therefore cannot decrypt them.\n\nWould you like to clear all MongoDB connection passwords to proceed?", "Clear Passwords")) {
				System.exit(0);
			}
			mdbStore.clearPasswords();
		}
		if (!sqlStore.canDecrypt(KeyStore.getActive())) {
			if (!DialogUtils.askRememberedOkCancel(parent,
				AppInfo.getName() + " Password Encryption",
				"The passwords stored in your SQL connections file weren't encrypted with your active encryption method. "
					+ AppInfo.getName()
					+ " therefore cannot decrypt them.\n\nWould you like to clear all SQL connection passwords to proceed?", "Clear Passwords")) {
				System.exit(0);
			}
			sqlStore.clearPasswords();
		}
	}

	/**
	 * Lead the user through resetting their private keystore.
	 *
	 * @return true on success
	 */
	private static boolean resetKeyStore(Shell parent) {
		ResetKeyStoreDialog dlg = new ResetKeyStoreDialog(parent);
		// Cancelling leaves the existing private store untouched.
		if (dlg.open() != Dialog.OK) {
			return false;
		}
		// The old store is deleted before the new one is created, so it is gone even if creation
		// below fails.
		KeyStore.deletePrivate();
		try {
			char[] password = dlg.getPassword();
			KeyStore.setActive(KeyStore.createPrivate(password));
			Arrays.fill(password, '*');

			// Listeners run only once the new store is active.
			for (OnEventListener listener : (List<OnEventListener>) listeners) {
				listener.onEvent();
			}

			return true;
		} catch (Exception e) {
			// If creation fails, accepting switches to the default store and saves that mode, and
			// the method still returns true, so the caller clears the saved passwords. Declining
			// returns false and the prompt reappears.
			if (DialogUtils.askRememberedOkCancel(parent,
				AppInfo.getName() + " - Reset Key Store",
				"Couldn't reset private key store (see error message below)."
					+ "\n\nWould you like to switch to "
					+ AppInfo.getName()
					+ "'s default key store (you can change this at any time in the preferences)?" +
					"\n\n" + ExceptionMessages.describe(e), "Use Default Key Store")) {
				KeyStore.useDefault();
				AppPreferences.getInstance().setKeyStoreMode(KeyStoreMode.DefaultKeyStore);
				AppPreferences.getInstance().save();
			} else {
				return false;
			}
		}
		return true;
	}
}
