package app.utils.connman;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.credential.SshCredential;
import t3.eldanex.gui.vault.store.ssh.SshVault;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.ssh.SshTunnelPanel;
import t3.utils.ssh.SshVaultBase;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * SSH tab of the connection dialog where SSH profiles are kept: the connection names a saved
 * profile, which is edited here and saved back to the vault.
 */
class SshVaultPanel extends SshVaultBase {

    final ConnectionDialog dialog;
    final SshVault vault;
    final String registeredFrom;
    private final Button useTunnelButton;
    private final Combo profileCombo;
    private SshCredential selected;
    private SshTunnelConfig config = new SshTunnelConfig();
    private SshTunnelPanel tunnelPanel;

    SshVaultPanel(ConnectionDialog dialog, Composite parent, SshVault vault, SshCredential initial, String registeredFrom) {
        super(parent);
        this.dialog = dialog;
        this.vault = vault;
        this.registeredFrom = registeredFrom;
        this.selected = initial;
        setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(10, 10).spacing(10, 10).build());

        useTunnelButton = new Button(this, SWT.CHECK);
        useTunnelButton.setText("Connect via an SSH tunnel");
        useTunnelButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        useTunnelButton.addListener(SWT.Selection, e -> updateEnabled());

        new Label(this, SWT.NONE).setText("SSH profile:");
        profileCombo = new Combo(this, SWT.DROP_DOWN);
        profileCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        profileCombo.addListener(SWT.Selection, e -> selectProfile(profileCombo.getText()));
        refreshSelection();
    }

    private void selectProfile(String name) {
        SshCredential credential = vault.getTemplate(name);
        selected = credential != null ? credential : new SshCredential(name);
        showProfile();
    }

    private void showProfile() {
        if (tunnelPanel != null) {
            tunnelPanel.dispose();
        }
        // The form edits a copy; the saved profile changes only when the edits are saved under its name.
        tunnelPanel = new SshTunnelPanel(this, selected != null ? SshCredential.copyOf(selected) : new SshCredential());
        tunnelPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
        updateEnabled();
        layout(true, true);
    }

    private void updateEnabled() {
        boolean enabled = useTunnelButton.getSelection();
        profileCombo.setEnabled(enabled);
        SwtUtils.setEnabled(tunnelPanel, enabled);
    }

    @Override
    public SshCredential getSelectedCredential() {
        return selected;
    }

    @Override
    public void refreshSelection() {
        List<String> names = vault.getTemplateNames();
        profileCombo.setItems(names.toArray(new String[0]));
        if (selected == null && config.getProfileId() != null) {
            selected = vault.getTemplate(config.getProfileId());
        }
        // A tunnel of the connection's own (From URI, an import) shows until a profile is named.
        if ((selected == null || selected.getName().isEmpty()) && config.isEnabled()) {
            selected = SshCredential.readFrom(config, "");
        }
        profileCombo.setText(selected == null ? "" : selected.getName());
        showProfile();
    }

    @Override
    public boolean isTunnelEnabled() {
        return useTunnelButton.getSelection();
    }

    @Override
    public void load(SshTunnelConfig config) {
        this.config = config;
        useTunnelButton.setSelection(config.isEnabled());
        updateEnabled();
    }

    /**
     * A typed name that is no saved profile yet becomes a new profile. The profile's values are
     * also copied into the connection's own settings.
     */
    @Override
    public void commit() {
        config.setEnabled(useTunnelButton.getSelection());
        if (!config.isEnabled()) {
            return;
        }
        String name = profileCombo.getText().trim();
        if (name.isEmpty()) {
            throw new RuntimeException("SSH profile name is not specified");
        }
        // The edits go into the profile shown; under a new name it is saved as a new profile, and
        // the name of another saved profile uses that profile as saved.
        tunnelPanel.refreshEditors();
        SshCredential shown = SshCredential.copyOf((SshCredential) tunnelPanel.getTunnelModel());
        if (!name.equals(shown.getName())) {
            SshCredential existing = vault.getTemplate(name);
            if (existing != null) {
                shown = SshCredential.copyOf(existing);
            } else {
                shown = SshCredential.copyOf(shown);
                shown.setName(name);
            }
        }
        selected = shown;
        try {
            vault.save(selected);
        } catch (Exception e) {
            throw new RuntimeException("Could not save SSH profile " + name, e);
        }
        SshTunnelConfig profileConfig = SshCredential.writeTo(config, selected);
        config.setServer(profileConfig.getServer());
        config.setAuthMode(profileConfig.getAuthMode());
        config.setUsername(profileConfig.getStoredUsername());
        config.setPassword(profileConfig.getStoredPassword());
        config.setPrivateKeyPath(profileConfig.getStoredPrivateKeyPath());
        config.setPrivateKeyUsePassword(profileConfig.isPrivateKeyUsePassword());
        config.setPrivateKeyPassword(profileConfig.getStoredPrivateKeyPassword());
        config.setProfileId(name);
    }
}
