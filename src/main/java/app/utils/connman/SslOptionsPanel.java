/*
 * Builds the SSL tab's widgets in a three-column grid and keeps their enabled state in step with
 * the check boxes and radio buttons through updateEnabled, which every toggle and every
 * programmatic change calls. load copies a ConnectionProfile into the widgets, and the getters
 * read the widgets back, returning empty values for options that are switched off. The protocol is
 * the one value held in a field rather than read live, so callers must call commit before
 * getSslProtocol to see the combo's current choice.
 */
package app.utils.connman;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.connman.ssl.SslOptions;
import t3.utils.connman.version.ConnectionProfile;
import t3.utils.tls.CertificatePreference;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The SSL tab of the connection dialog: whether TLS is used, which protocol, where the CA
 * certificate comes from, the client certificate with its passphrase, and whether invalid host
 * names are allowed. Under X.509 authentication TLS is forced on and the client certificate's
 * user name is entered here.
 */
public class SslOptionsPanel extends Composite {

    final Supplier tunnelEnabled;
    final Supplier authMechanism;

    /**
     * Protocol as of the last load or commit; it starts at DEFAULT, which the constructor also
     * shows in the combo.
     */
    SslOptions protocol = SslOptions.DEFAULT;
    Combo protocolCombo;

    private final Button useSslButton;
    private final Label authLinkLabel;
    private final Button defaultCaButton;
    private final Button fileCaButton;
    private final Button osCaButton;
    private final Text caFileText;
    private final Button clientCertButton;
    private final Text clientCertText;
    private final Button passphraseButton;
    private final Text passphraseText;
    private final Label x509UserLabel;
    private final Text x509UserText;
    private final Button invalidHostnamesButton;

    public SslOptionsPanel(Composite parent, Supplier tunnelEnabled, Supplier authMechanism) {
        super(parent, SWT.NONE);
        this.tunnelEnabled = tunnelEnabled;
        this.authMechanism = authMechanism;
        // Each row fills three columns: a full-width check box, a label or toggle followed by a
        // control spanning two columns, or a toggle, a text field and a browse button.
        setLayout(GridLayoutBuilder.create().columns(3).equalWidth(false).margins(10, 10).spacing(10, 5).build());

        useSslButton = new Button(this, SWT.CHECK);
        useSslButton.setText("Use SSL protocol to connect");
        useSslButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());
        // Ticking or unticking SSL re-runs updateEnabled, so every dependent control follows it at
        // once.
        useSslButton.addListener(SWT.Selection, e -> updateEnabled());

        authLinkLabel = new Label(this, SWT.WRAP);
        authLinkLabel.setText("To authenticate with the client certificate, choose X.509 on the Authentication tab.");
        authLinkLabel.setLayoutData(GridDataBuilder.create().span(3, 1).build());

        new Label(this, SWT.NONE).setText("Protocol:");
        protocolCombo = new Combo(this, SWT.READ_ONLY);
        // The combo lists the protocol string of each SslOptions value in enum order; commit maps
        // the chosen text back through fromProtocol.
        for (SslOptions option : SslOptions.values()) {
            protocolCombo.add(option.getProtocol());
        }
        // A read-only combo only accepts text that matches one of its items, which holds here
        // because DEFAULT is one of the values just added.
        protocolCombo.setText(protocol.getProtocol());
        protocolCombo.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        protocolCombo.addSelectionListener(new ProtocolSelectionListener(this));

        new Label(this, SWT.NONE).setText("CA certificate:");
        defaultCaButton = new Button(this, SWT.RADIO);
        defaultCaButton.setText("Accept any server certificate");
        defaultCaButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        // Starting with this radio chosen means one CA source is always selected in a fresh panel.
        defaultCaButton.setSelection(true);
        // An empty label takes the first column so the OS radio lines up under the default radio.
        new Label(this, SWT.NONE);
        osCaButton = new Button(this, SWT.RADIO);
        osCaButton.setText("Use the certificates of the operating system");
        osCaButton.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        fileCaButton = new Button(this, SWT.RADIO);
        fileCaButton.setText("Use own Root CA file:");
        // The file radio takes the first column and createFileField adds the path text and browse
        // button in the other two.
        caFileText = createFileField(this);
        // SWT also sends Selection to a radio that loses its selection, so this one listener
        // covers switching to and away from the file option.
        fileCaButton.addListener(SWT.Selection, e -> updateEnabled());

        clientCertButton = new Button(this, SWT.CHECK);
        clientCertButton.setText("Use client certificate:");
        clientCertText = createFileField(this);
        clientCertButton.addListener(SWT.Selection, e -> onClientCertChanged());

        passphraseButton = new Button(this, SWT.CHECK);
        passphraseButton.setText("Passphrase:");
        passphraseText = new Text(this, SWT.BORDER | SWT.PASSWORD);
        passphraseText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        passphraseButton.addListener(SWT.Selection, e -> updateEnabled());

        x509UserLabel = new Label(this, SWT.NONE);
        x509UserLabel.setText("X.509 user name:");
        x509UserText = new Text(this, SWT.BORDER);
        x509UserText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        // The X.509 user row starts hidden; callers show it through setX509Visible.
        setX509Visible(false);

        invalidHostnamesButton = new Button(this, SWT.CHECK);
        invalidHostnamesButton.setText("Allow invalid hostnames");
        invalidHostnamesButton.setLayoutData(GridDataBuilder.create().span(3, 1).build());

        // The SSL box starts unticked, so this first pass disables every SSL control until it is
        // ticked or load sets it.
        updateEnabled();
    }

    /**
     * Adds a grabbing text field and a "..." button to the parent and returns only the text; the
     * caller supplies the first-column control. The file dialog opens at the current text, and
     * cancelling (a null path) leaves the text unchanged.
     */
    private Text createFileField(Composite parent) {
        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        Button browse = new Button(parent, SWT.PUSH);
        browse.setText("...");
        browse.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            dialog.setFileName(text.getText());
            String path = dialog.open();
            if (path != null) {
                text.setText(path);
            }
        });
        return text;
    }

    /**
     * Only enabled states change, never selections or text, so values typed under a disabled
     * option survive. Example: SSL on, client certificate on and passphrase off enables the
     * certificate path and the passphrase box but not the passphrase text.
     */
    private void updateEnabled() {
        boolean ssl = useSslButton.getSelection();
        protocolCombo.setEnabled(ssl);
        defaultCaButton.setEnabled(ssl);
        osCaButton.setEnabled(ssl);
        fileCaButton.setEnabled(ssl);
        caFileText.setEnabled(ssl && fileCaButton.getSelection());
        // Each call sets this from the SSL box again, replacing whatever
        // setClientCertButtonEnabled last set.
        clientCertButton.setEnabled(ssl);
        clientCertText.setEnabled(ssl && clientCertButton.getSelection());
        passphraseButton.setEnabled(ssl && clientCertButton.getSelection());
        passphraseText.setEnabled(ssl && clientCertButton.getSelection() && passphraseButton.getSelection());
        invalidHostnamesButton.setEnabled(ssl);
    }

    /**
     * Shows the SSL settings of the connection; commit keeps the protocol in step with the combo.
     */
    public void load(ConnectionProfile profile) {
        // The profile's string getters must not return null: SWT's setText and isEmpty both reject
        // it. Null SSL options fall back to DEFAULT.
        useSslButton.setSelection(profile.getSslEnabled());
        protocol = profile.getSslOptions() != null ? profile.getSslOptions() : SslOptions.DEFAULT;
        protocolCombo.setText(protocol.getProtocol());
        invalidHostnamesButton.setSelection(profile.isAllowInvalidHostnames());
        // All three radios are set explicitly because setSelection on one radio does not clear the
        // others; a CA source outside these three leaves none selected, and getSslMode then
        // reports DEFAULT.
        defaultCaButton.setSelection(profile.getCaSource() == CertificatePreference.DEFAULT);
        osCaButton.setSelection(profile.getCaSource() == CertificatePreference.FROM_OS);
        fileCaButton.setSelection(profile.getCaSource() == CertificatePreference.FROM_FILE);
        caFileText.setText(profile.getCaFile());
        // No separate flag is stored; the client certificate box is ticked exactly when the saved
        // path is non-empty.
        clientCertButton.setSelection(!profile.getClientCertPath().isEmpty());
        clientCertText.setText(profile.getClientCertPath());
        passphraseButton.setSelection(profile.isUseClientCertPassword());
        passphraseText.setText(profile.getClientCertPassword());
        updateEnabled();
    }

    public void commit() {
        // Stores the protocol matching the combo's text; getSslProtocol returns this value, not
        // the live combo.
        protocol = SslOptions.fromProtocol(protocolCombo.getText());
    }

    /**
     * setSelection fires no Selection event, so updateEnabled is called directly to bring the
     * dependent controls along.
     */
    public void setSslOptionsEnabled(boolean enabled) {
        useSslButton.setSelection(enabled);
        updateEnabled();
    }

    public void onClientCertChanged() {
        updateEnabled();
    }

    public void setAuthLinkVisible(boolean visible) {
        authLinkLabel.setVisible(visible);
    }

    /**
     * Enables or disables only the SSL check box itself; its ticked state stays as it is.
     */
    public void setUseSslEnabled(boolean enabled) {
        useSslButton.setEnabled(enabled);
    }

    public void setX509Visible(boolean visible) {
        x509UserLabel.setVisible(visible);
        x509UserText.setVisible(visible);
    }

    public void setClientCertButtonEnabled(boolean enabled) {
        clientCertButton.setEnabled(enabled);
    }

    /**
     * Returns the same value as isSslEnabled.
     */
    public boolean isUseSsl() {
        return useSslButton.getSelection();
    }

    public boolean isSslEnabled() {
        return useSslButton.getSelection();
    }

    /**
     * The file radio is checked first, then OS; anything else, including no radio selected, yields
     * DEFAULT.
     */
    public CertificatePreference getSslMode() {
        if (fileCaButton.getSelection()) {
            return CertificatePreference.FROM_FILE;
        }
        return osCaButton.getSelection() ? CertificatePreference.FROM_OS : CertificatePreference.DEFAULT;
    }

    public SslOptions getSslProtocol() {
        return protocol;
    }

    public String getClientCertPath() {
        // Empty when the client certificate box is unticked, whatever the text holds; otherwise
        // trimmed, so " /a.pem " gives "/a.pem".
        return clientCertButton.getSelection() ? clientCertText.getText().trim() : "";
    }

    public String getClientCertificatePath() {
        return getClientCertPath();
    }

    public String getRootCaPath() {
        // Empty unless the file radio is selected; the path is trimmed as in getClientCertPath.
        return fileCaButton.getSelection() ? caFileText.getText().trim() : "";
    }

    public String getCaFilePath() {
        return getRootCaPath();
    }

    public boolean isPassphraseEnabled() {
        return passphraseButton.getSelection();
    }

    /**
     * The passphrase of the client certificate; empty when none is used.
     */
    public char[] getPassphrase() {
        // Unlike the paths, the passphrase is not trimmed; a new array is returned on each call.
        return passphraseButton.getSelection() ? passphraseText.getText().toCharArray() : new char[0];
    }

    public boolean isAllowInvalidHostnames() {
        return invalidHostnamesButton.getSelection();
    }

    public String getX509User() {
        // Returned trimmed whether or not the X.509 row is visible.
        return x509UserText.getText().trim();
    }
}
