/*
 * Modal dialog that asks how saved credentials should travel with connections being shared, then
 * applies the chosen CredentialCopyMode to each connection. The constructor keeps every connection
 * given, plus the shareable subset. Connections are shareable when they have a username, or a
 * password while password copying is enabled. The size of that subset picks a single- or
 * multi-connection layout. open skips the dialog when nothing is shareable; otherwise any result
 * other than OK applies DO_NOT_COPY to every connection. okPressed applies the selected radio's
 * mode, or for "choose each" the mode that the SharingTree holds for each connection.
 */
package app.sharing;

import com.google.common.base.Predicates;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.sharing.folder.CredentialCopyMode;
import app.sharing.folder.SharingTree;
import app.utils.Feature;
import app.utils.connman.ConnectionInfoBase;
import app.utils.gui.FontKey;
import app.utils.gui.FontFactory;
import t3.utils.gui.dialogs.SettingsTrayDialog;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Dialog asking which connection credentials to copy when connections are shared
 */
public class CopyConnectionDialog extends SettingsTrayDialog {

    /**
     * Every connection passed in. Whatever mode the dialog ends with is applied to each of these,
     * not only to the shareable ones.
     */
    final List<ConnectionInfoBase> connections;
    /**
     * Subset accepted by isShareable. It decides the layout, whether the username option is
     * enabled and what the per-connection tree lists.
     */
    final List<ConnectionInfoBase> shareableConnections;

    /**
     * True only for exactly one shareable connection. With zero, open returns before anything is
     * shown.
     */
    final boolean singleConnection;

    Button doNotCopyButton;
    Button copyUsernameButton;
    Button copyAllButton;

    // Multiple connections
    Button chooseEachButton;
    SharingTree perConnectionChooser;

    public CopyConnectionDialog(Shell parent, Collection<ConnectionInfoBase> infos) {
        super(parent);
        this.connections = infos.stream().toList();
        this.shareableConnections = infos.stream()
                .filter(this::isShareable)
                .toList();
        this.singleConnection = shareableConnections.size() == 1;
        // Single: 420 by 250. Otherwise 450 by 400, leaving room for the per-connection tree.
        setCenteredSize(singleConnection ? 420 : 450, singleConnection ? 250 : 400);
        if (singleConnection) {
            // Only the single-connection layout overrides the shell style, to plain trim with
            // application modality.
            setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | getDefaultOrientation());
        }
        setTitle("Share connection details");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        Label descriptionLabel = new Label(container, SWT.WRAP);
        descriptionLabel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        descriptionLabel.setFont(FontFactory.getFont(FontKey.RADIO_BUTTON_MAIN_FONT, Display.getDefault()));

        Composite credentialCompChooser = new Composite(container, SWT.NONE);
        credentialCompChooser.setLayout(GridLayoutBuilder.create().margins(0, 0, 10, 0).build());
        // Grabs vertical space only in the multi-connection layout, so the tree can fill the
        // dialog.
        credentialCompChooser.setLayoutData(GridDataBuilder.create().grab(true, !singleConnection).build());

        doNotCopyButton = new Button(credentialCompChooser, SWT.RADIO);
        doNotCopyButton.setText(CredentialCopyMode.DO_NOT_COPY.getConnectionDisplayString());
        // Preselected: OK with it applies DO_NOT_COPY, as Cancel does.
        doNotCopyButton.setSelection(true);

        copyUsernameButton = new Button(credentialCompChooser, SWT.RADIO);
        copyUsernameButton.setText(CredentialCopyMode.COPY_USERNAME.getConnectionDisplayString());
        // Enabled only when every shareable connection either has a username or can copy one.
        copyUsernameButton.setEnabled(shareableConnections.stream()
                .allMatch(Predicates.or(ConnectionInfoBase::hasUserName, ConnectionInfoBase::canCopyUserName)));

        // Without this feature the button is never created and stays null, which okPressed checks
        // before reading it.
        if (Feature.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()) {
            copyAllButton = new Button(credentialCompChooser, SWT.RADIO);
            copyAllButton.setText(CredentialCopyMode.COPY_USERNAME_AND_PASSWORD.getConnectionDisplayString());
        }

        String descriptionMessage;

        if (singleConnection) {
            // Show description as a multiline text naming the connection

            ConnectionInfoBase connectionInfoBase = shareableConnections.get(0);
            // With one connection, the message names it.
            descriptionMessage = String.format(
                    Feature.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()
                    ? "The connection %s has saved username and password. Would you like to copy them to the new resource?"
                    : "When you share a connection, passwords are not copied to the server, but will still be available" +
                    " on this computer if you have stored them locally. You can choose to copy user names.",
                    connectionInfoBase.getName());
        } else {
            descriptionMessage =
                    Feature.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled()
                            ? "The connections you are pasting have saved username and password. Would you like to copy the connection credentials?"
                            : "When you share a connection, passwords are not copied to the server, but will still be available on this computer " +
                            "if you have stored them locally. You can choose to copy user names.";

            // Extra radio offered only for several connections. It starts unselected, so the tree
            // below starts disabled.
            chooseEachButton = new Button(credentialCompChooser, SWT.RADIO);
            chooseEachButton.setText("Let me choose for each connection");

            Composite sharingTreeGroup = createOptionsGroup(credentialCompChooser);
            perConnectionChooser = new SharingTree(sharingTreeGroup, shareableConnections);
            perConnectionChooser.setEnabled(chooseEachButton.getSelection());

            // SWT radios also fire Selection when they lose selection, so picking any other radio
            // disables the tree again.
            chooseEachButton.addListener(SWT.Selection,
                    event -> perConnectionChooser.setEnabled(chooseEachButton.getSelection()));
        }

        descriptionLabel.setText(descriptionMessage);

        return container;
    }

    @Override
    public int open() {
        // Returns OK without building a shell, and applies no copy mode to any connection.
        if (shareableConnections.isEmpty()) {
            // Nothing to ask
            return Window.OK;
        }

        // Prevent passwords from copying by default: the credentials stay until OK applies the
        // chosen mode, and Cancel applies DO_NOT_COPY.
        int result = super.open();
        // Cancel or closing the window.
        if (result != Window.OK) {
            connections.forEach(CredentialCopyMode.DO_NOT_COPY::apply);
        }
        return result;
    }

    /**
     * Always false while team sharing is off, which leaves the shareable list empty and makes open
     * return at once.
     */
    private boolean isShareable(ConnectionInfoBase connection) {
        return Feature.TEAM_SHARING.isEnabled() &&
                (connection.hasUserName() ||
                        Feature.TEAM_SHARING_COPY_CONNECTION_PASSWORD.isEnabled() && connection.hasPassword());
    }

    @Override
    protected void okPressed() {
        // Radio buttons in one group allow one selection, so at most one branch runs. The null
        // checks cover buttons that were never created.
        if (doNotCopyButton.getSelection()) {
            // Do not copy password
            connections.forEach(CredentialCopyMode.DO_NOT_COPY::apply);
        } else if (copyUsernameButton.getSelection()) {
            // Copy user names
            connections.forEach(CredentialCopyMode.COPY_USERNAME::apply);
        } else if (copyAllButton != null && copyAllButton.getSelection()) {
            // Copy user names and passwords
            connections.forEach(CredentialCopyMode.COPY_USERNAME_AND_PASSWORD::apply);
        } else if (chooseEachButton != null && chooseEachButton.getSelection()) {
            // Apply the mode chosen for each connection
            connections.forEach(connection ->
                    perConnectionChooser.copyModeFor(connection).apply(connection));
        }
        // Runs after the modes are applied and closes with OK, so open does not then apply
        // DO_NOT_COPY.
        super.okPressed();
    }

    private Composite createOptionsGroup(Composite parent) {
        Composite group = new Composite(parent, SWT.NONE);

        group.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        // The 22 margin sets the per-connection tree apart from the radio buttons above it.
        group.setLayout(GridLayoutBuilder.create().margins(22, 0, 0, 0).build());

        return group;
    }

}
