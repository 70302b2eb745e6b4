package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.credential.CredentialWrapper;
import t3.utils.ssh.SshPanel;
import t3.utils.ssh.SshTunnelConfig;
import t3.utils.ssh.SshTunnelPanel;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * SSH tab of the connection dialog when no SSH profiles are kept: the tunnel settings are stored
 * with the connection itself.
 */
class SshLocalPanel extends SshPanel {

    final ConnectionDialog dialog;
    private final Button useTunnelButton;
    private SshTunnelConfig config = new SshTunnelConfig();
    private SshTunnelPanel tunnelPanel;

    SshLocalPanel(ConnectionDialog dialog, Composite parent) {
        super(parent);
        this.dialog = dialog;
        setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(10, 10).build());
        useTunnelButton = new Button(this, SWT.CHECK);
        useTunnelButton.setText("Connect via an SSH tunnel");
        useTunnelButton.addListener(SWT.Selection, e -> SwtUtils.setEnabled(tunnelPanel, useTunnelButton.getSelection()));
        createTunnelPanel();
    }

    /**
     * The tunnel panel reads its model once when it is built, so it is built again for each
     * loaded configuration.
     */
    private void createTunnelPanel() {
        if (tunnelPanel != null) {
            tunnelPanel.dispose();
        }
        tunnelPanel = new SshTunnelPanel(this, new CredentialWrapper(config));
        tunnelPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        SwtUtils.setEnabled(tunnelPanel, useTunnelButton.getSelection());
        layout(true, true);
    }

    @Override
    public boolean isTunnelEnabled() {
        return useTunnelButton.getSelection();
    }

    @Override
    public void load(SshTunnelConfig config) {
        this.config = config;
        useTunnelButton.setSelection(config.isEnabled());
        createTunnelPanel();
    }

    @Override
    public void commit() {
        config.setEnabled(useTunnelButton.getSelection());
        if (config.isEnabled()) {
            tunnelPanel.refreshEditors();
            // A password typed here is kept with the connection.
            config.setPasswordEnabled(config.isSet());
        }
    }
}
