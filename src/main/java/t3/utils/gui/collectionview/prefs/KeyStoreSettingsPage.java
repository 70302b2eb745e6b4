package t3.utils.gui.collectionview.prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.ai.AiHelperState;
import t3.utils.connman.store.ConnectionFileStore;
import t3.utils.connman.store.CryptoConnectionStore;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.diagnostics.MenuEntry;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.keystore.KeyStore;
import t3.utils.keystore.KeyStoreMode;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Security page: whether stored passwords are encrypted with the default key store or with a
 * private key store opened by a master password. Switching, or changing the master password,
 * converts the stored secrets through the converters registered here.
 */
public class KeyStoreSettingsPage extends FilterablePanel {

    /** Convert the stored secrets from the current key store to the default one. */
    public static final List<TypePairCallback> defaultKeyStoreConverters = new ArrayList<>();
    /** Told when secrets move from the default key store to a private one. */
    public static final List<TypePairCallback> masterPasswordListeners = new ArrayList<>();
    /** Convert the stored secrets from one private key store to another (a new master password). */
    public static final List<CryptoKeyStoreCallback> cryptoKeyStoreConverters = new ArrayList<>();

    private Button defaultButton;
    private Button privateButton;
    private Composite passwordArea;
    private Text passwordText;
    private Text confirmText;

    public KeyStoreSettingsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(SWT.DEFAULT, 5).build());
        composite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        addEntry(() -> {
            String text = "Use the default key store";
            defaultButton = new Button(composite, SWT.RADIO);
            defaultButton.setText(text);
            defaultButton.addSelectionListener(new UpdateFieldsEnabledListener(this));
            return new Pair<>(text, defaultButton);
        });
        addEntry(() -> {
            String text = "Protect stored passwords with a master password";
            privateButton = new Button(composite, SWT.RADIO);
            privateButton.setText(text);
            privateButton.addSelectionListener(new UpdateFieldsEnabledListener(this));
            return new Pair<>(text, privateButton);
        });
        apply();
    }

    /**
     * With a private key store in use, offers changing its password; otherwise shows the fields
     * for a new master password.
     */
    private void createPasswordArea() {
        if (passwordArea != null && !passwordArea.isDisposed()) {
            passwordArea.dispose();
        }
        passwordText = null;
        confirmText = null;
        if (KeyStore.current().getMode() == KeyStoreMode.PrivateKeyStore) {
            passwordArea = new Composite(composite, SWT.NONE);
            passwordArea.setLayout(GridLayoutBuilder.create().margins(20, 0).build());
            Button change = new Button(passwordArea, SWT.PUSH);
            change.setText("Change master password");
            change.addSelectionListener(new DisposeAndRelayoutListener(this, passwordArea));
        } else {
            createMasterPasswordFields();
        }
        composite.layout(true, true);
    }

    /** The fields for a new master password and its confirmation. */
    final void createMasterPasswordFields() {
        passwordArea = new Composite(composite, SWT.NONE);
        passwordArea.setLayout(GridLayoutBuilder.create().numColumns(2).margins(20, 0).spacing(5, 5).build());
        passwordArea.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        new Label(passwordArea, SWT.NONE).setText("Master password:");
        passwordText = new Text(passwordArea, SWT.BORDER | SWT.PASSWORD);
        passwordText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        new Label(passwordArea, SWT.NONE).setText("Confirm password:");
        confirmText = new Text(passwordArea, SWT.BORDER | SWT.PASSWORD);
        confirmText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        updateFieldsEnabled();
    }

    /** The password fields are editable only while the master password option is selected. */
    final void updateFieldsEnabled() {
        boolean enabled = privateButton.getSelection();
        for (Text text : Arrays.asList(passwordText, confirmText)) {
            if (text != null && !text.isDisposed()) {
                text.setEnabled(enabled);
            }
        }
    }

    /** A new master password is being set when its fields are shown and in use. */
    private boolean isNewPassword() {
        return privateButton.getSelection() && passwordText != null && !passwordText.isDisposed();
    }

    @Override
    public MenuEntry validate() {
        if (isNewPassword()) {
            if (passwordText.getText().isEmpty()) {
                return new MenuEntry("Security", "Please enter a master password.", passwordText::setFocus);
            }
            if (!passwordText.getText().equals(confirmText.getText())) {
                return new MenuEntry("Security", "The master password and its confirmation differ.",
                    confirmText::setFocus);
            }
        }
        return null;
    }

    @Override
    protected void save() {
        KeyStore current = KeyStore.current();
        try {
            if (defaultButton.getSelection() && current.getMode() != KeyStoreMode.DefaultKeyStore) {
                KeyStore target = KeyStore.getDefault();
                for (TypePairCallback converter : defaultKeyStoreConverters) {
                    converter.handle(current, target);
                }
                convertStoredSecrets(current, target);
                KeyStore.reset();
            } else if (isNewPassword()) {
                KeyStore target = KeyStore.fromPassword(passwordText.getTextChars());
                if (current.getMode() == KeyStoreMode.DefaultKeyStore) {
                    for (TypePairCallback listener : masterPasswordListeners) {
                        listener.handle(current, target);
                    }
                } else {
                    for (CryptoKeyStoreCallback converter : cryptoKeyStoreConverters) {
                        converter.handle(current, target);
                    }
                }
                convertStoredSecrets(current, target);
            }
        } catch (Exception e) {
            Logger.error(e);
            DialogUtils.showError(composite.getShell(), "Master Password", "Failed to switch the key store.", e);
        }
    }

    /**
     * Encrypts the saved connections' and the preferences' secrets again under the target key
     * store and makes it the active one, remembered for the next start (as the welcome tab's
     * switch does).
     */
    private void convertStoredSecrets(KeyStore from, KeyStore to) {
        new ConnectionFileStore(composite.getShell(), true).convertPasswords(from, to);
        new CryptoConnectionStore(composite.getShell()).convertPasswords(from, to);
        AiHelperState.convertPasswords(from, to);
        KeyStore.activate(to);
        AppPreferences.getInstance().setKeyStoreMode(to.getMode());
        AppPreferences.getInstance().getPasswordStore().convertPasswords(from, to);
    }

    @Override
    protected void apply() {
        boolean privateStore = KeyStore.current().getMode() == KeyStoreMode.PrivateKeyStore;
        defaultButton.setSelection(!privateStore);
        privateButton.setSelection(privateStore);
        createPasswordArea();
    }

    @Override
    public void resetToDefaults() {
        apply();
    }
}
