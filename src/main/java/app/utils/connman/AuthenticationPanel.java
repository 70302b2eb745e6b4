/*
 * Builds an SWT panel for choosing how a database connection authenticates and for editing the
 * credentials of each mechanism. A mode combo picks which of seven stacked cards (SCRAM
 * credentials, Kerberos, LDAP, AWS, X.509, OIDC or an empty card) is on top, and updateForMode
 * carries the typed user name and secret from the old card to the new one while adjusting an SSL
 * options panel reached through a supplier. Values live in two places: in the widgets and in
 * private fields that mirror a ConnectionInfo. loadFrom or setSettings fills the fields and
 * reloadFields pushes them into every card; saveToSettings reads the active card back into the
 * fields, and applyTo then copies those fields onto a Connection2, so saveToSettings must run
 * before applyTo for current edits to reach the connection.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;
import org.pmw.tinylog.Supplier;

import t3.common.license.LicenseManager;
import t3.common.license2.AccountLicense;
import app.eldanex.gui.AppWindow;
import app.utils.AppInfo;
import app.utils.Feature;
import app.utils.FeatureToggle;
import app.utils.Platform;
import app.utils.WebLink;
import app.utils.gui.EnumComboBox;
import app.utils.gui.FontFactory;
import app.utils.gui.FontKey;
import app.utils.gui.PopupShells;
import app.utils.gui.StatusIndicator;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.policy.AiHelperPolicy;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Composite with a four-column grid: the mode row, a security warning link, the card stack, a
 * license notice and the database options panel, created in that order so they fill the grid top
 * to bottom.
 */
public class AuthenticationPanel extends Composite {


    EnumComboBox modeCombo;
    Link securityLink;
    Composite optionsPanel;
    OidcPanel oidcPanel;
    Composite cardStack;
    Composite nonePanel;
    CredentialsPanel scramPanel;
    Composite ldapPanel;
    Composite kerberosPanel;
    Composite x509Panel;
    Composite awsPanel;

    private Text kerberosUserField;
    Text kerberosPasswordField;
    private Text awsAccessKeyField;
    Text awsSecretKeyField;
    Button awsSessionTokenCheck;
    private Label awsSessionTokenLabel;

    private Text awsSessionTokenField;
    private Text ldapUserField;
    Text ldapPasswordField;
    Button overrideDefaultsCheck;
    ToolBar serviceNameHintBar;

    private Label serviceNameLabel;
    private Label realmLabel;
    private Label kdcLabel;
    private Text serviceNameField;
    private Text realmField;
    private Text kdcField;
    private Button canonicalizeHostnameCheck;
    private Label databasesLabel;
    Button listDatabasesCheck;
    private Text databasesField;
    private Label databasesHintLabel;
    Button showAllDatabasesCheck;
    Button showAuthDatabaseCheck;
    /**
     * Passed to CredentialsPanel together with maskChar.
     */
    private final char nullChar = '\0';
    /**
     * Echo character for password fields; final and assigned once in the constructor from the
     * platform check.
     */
    final char maskChar;
    /**
     * Read once at construction; when true, every reveal-password button is built disabled and its
     * tooltip gains a notice.
     */
    private final boolean passwordRevealDisabled = AiHelperPolicy.isRevealDisabled();


    /**
     * Stored mode from the last loadFrom or saveToSettings, not the live combo selection; applyTo
     * and reloadFields use this value.
     */
    private AuthMechanism authMode = AuthMechanism.DEFAULT;

    /**
     * Despite its name, this holds the authentication database: saveToSettings fills it from the
     * SCRAM auth-db field and applyTo sends it as the auth source.
     */
    private String userName;
    /**
     * Holds the account identifier rather than a secret: the SCRAM or LDAP or Kerberos user, the
     * AWS access key id or the X.509 user, depending on the mode saved.
     */
    private String password;
    /**
     * The secret of the saved mode (password or AWS secret key); starts as an empty array, never
     * null here.
     */
    private char[] passwordChars = new char[0];
    /**
     * Databases listed manually by the user; saveToSettings sets it to an empty array when the
     * list checkbox is off.
     */
    private String[] authDatabases;

    private String serviceName;
    private String realm;
    private String kdc;
    private boolean canonicalizeHostname;
    private String sessionToken;

    /**
     * Stored flags for the two display options; they differ from the checkbox states until
     * saveToSettings copies the checkboxes in or reloadFields copies them out.
     */
    boolean showAllDatabases;
    boolean showAuthDatabase;

    /**
     * Returns the SslOptionsPanel or null; every use checks for null before casting.
     */
    Supplier sslPanelSupplier;
    private StatusIndicator studioNotice;

    /**
     * The settings supplier's value is cast to ConnectionInfo and loaded into the fields first,
     * but the constructor never calls reloadFields, so stored values reach the widgets only
     * through setSettings or reloadFields.
     */
    public AuthenticationPanel(Composite parent, Supplier sslPanelSupplier, Supplier settingsSupplier) {
        super(parent, SWT.NONE);
        this.sslPanelSupplier = sslPanelSupplier;
        loadFrom((ConnectionInfo) settingsSupplier.get());
        GridLayoutBuilder layoutBuilder = GridLayoutBuilder.create();
        setLayout(layoutBuilder.columns(4).equalWidth(false).spacing(10, 10).margins(5, 5).padding(0, 0, 0, 0)
                .build());
        buildModeSection(this);


        cardStack = new Composite(this, SWT.NONE);
        GridDataBuilder gdBuilder = GridDataBuilder.create();
        cardStack.setLayoutData(gdBuilder.span(4, 1).padding(0, 5).grab(true, true).build());
        StackLayout cardLayout = new StackLayout();
        cardStack.setLayout(cardLayout);

        // Must be set before the SCRAM and Kerberos cards are built below, since both read
        // maskChar; a circle glyph on Mac and Windows, an asterisk elsewhere.
        if (Platform.isMac() || Platform.isWindows()) {
            maskChar = '\u25CF';
        } else {
            maskChar = '*';
        }

        oidcPanel = new OidcPanel(cardStack);
        nonePanel = buildNonePanel(cardStack);
        scramPanel = new CredentialsPanel(cardStack, nullChar, maskChar, passwordRevealDisabled);
        kerberosPanel = buildKerberosPanel(cardStack);
        awsPanel = buildAwsPanel(cardStack);
        ldapPanel = buildLdapPanel(cardStack);
        x509Panel = buildX509Panel(cardStack);

        // The empty card shows until the first updateForMode call picks the card for the selected
        // mode.
        cardLayout.topControl = nonePanel;

        // Created after the card stack so the notice sits below it in the grid; the options panel
        // follows and spans all four columns.
        buildStudioNotice(this);
        optionsPanel = buildOptionsPanel(this);
        optionsPanel.setLayoutData(GridDataBuilder.create().span(4, 1).build());
    }

    /**
     * Notice starts hidden; updateForMode shows it only for modes whose display name carries a
     * license restriction.
     */
    private void buildStudioNotice(Composite parent) {
        studioNotice = new StatusIndicator(parent, "", IconName.Warning, null, 64);
        studioNotice.setVisible(false);
    }


    // Controls
    public Composite buildModeSection(Composite parent) {
        new Label(parent, SWT.NONE).setText("Authentication Mode:");
        // Offered modes in fixed order; DEFAULT is never offered, and OIDC is added only while its
        // feature toggle is on.
        List<AuthMechanism> authEntries = new ArrayList<>();
        authEntries.add(AuthMechanism.NONE);
        authEntries.add(AuthMechanism.SHA256);
        authEntries.add(AuthMechanism.SHA1);
        authEntries.add(AuthMechanism.X509);
        authEntries.add(AuthMechanism.KERBEROS);
        authEntries.add(AuthMechanism.LDAP);
        authEntries.add(AuthMechanism.MONGODB_AWS);
        if (FeatureToggle.MONGODB_OIDC.isEnabled()) {
            authEntries.add(AuthMechanism.OIDC);
        }
        // Starts on NONE and labels each entry with its license-restricted display name, which
        // updateForMode also inspects to decide on the license notice.
        modeCombo = new EnumComboBox(
                parent,
                authEntries,
                AuthMechanism.NONE,
                entry -> ((AuthMechanism) entry).getDisplayNameWithLicenseRestriction()
        );
        GridDataBuilder gd = GridDataBuilder.create();
        modeCombo.setLayoutData(gd.span(3, 1).grab(true, false).build());

        // Every selection change rebuilds the visible card through updateForMode, which reads both
        // the previous and the new combo value.
        modeCombo.addChangeListener(selectedItem -> updateForMode());

        // Warning link shown only for NONE and SHA1; updateForMode sets its visibility and grid
        // exclusion together so it takes no space when hidden.
        securityLink = new Link(parent, SWT.NONE);
        securityLink.setLayoutData(GridDataBuilder.create().span(4, 1).build());
        securityLink.setFont(FontFactory.get(FontKey.SPECIAL_INFO_MESSAGE_FONT, Display.getCurrent()));
        securityLink.setText(
                "You have chosen an authentication method which might make your MongoDB instance vulnerable to attacks."
                        + "\nPlease refer to the <a>MongoDB Security Checklist</a> to help secure your database(s)."
        );
        securityLink.addSelectionListener(new SecurityLinkListener(this));
        SwtUtils.applySpanAndMargin(parent, new Point(4, 1), new Point(0, 5));
        return parent;
    }

    private Composite buildNonePanel(Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    public Composite getNonePanel() {
        return nonePanel;
    }

    /**
     * The parameter named password is handed to the credential panel's user-name field, matching
     * how the password field stores the account identifier.
     */
    public void setScramPassword(String password) {
        scramPanel.setUserName(password);
    }


    /**
     * The parameter named userName goes to the credential panel's authentication-database field,
     * matching the userName field's content.
     */
    public void setScramUserName(String userName) {
        scramPanel.setAuthDb(userName);
    }

    public void setScramPasswordChars(char[] passwordChars) {
        scramPanel.setPassword(passwordChars);
    }

    /**
     * Returns the credential panel's user name, stripped of surrounding whitespace.
     */
    public String getScramPassword() {
        return scramPanel.getUserName().strip();
    }

    /**
     * Returns the authentication database, stripped; saveToSettings stores it in userName.
     */
    public String getScramUserName() {
        return scramPanel.getAuthDb().strip();
    }

    /**
     * Returns the password as a char array straight from the credential panel, without stripping.
     */
    public char[] getScramPasswordChars() {
        return scramPanel.getPassword();
    }

    private Composite buildKerberosPanel(Composite parent) {
        Composite kerberosPanel = new Composite(parent, SWT.NONE);
        GridLayoutBuilder glb = GridLayoutBuilder.createCompact();
        kerberosPanel.setLayout(glb.columns(4).margins(5, 5).build());
        Label l = new Label(kerberosPanel, SWT.NONE);
        l.setText("User name:");

        kerberosUserField = (Text) WidgetFactory2.TEXT.create(kerberosPanel);
        GridDataBuilder gdb = GridDataBuilder.createFill();
        kerberosUserField.setLayoutData(gdb.align(SWT.FILL, SWT.CENTER).grab(true, false).span(3, 1).build());
        // Upper-cases the realm part after '@' while typing
        kerberosUserField.addModifyListener(event -> {
            String newText;

            String text = kerberosUserField.getText();
            newText = text;
            int i = newText.indexOf('@');
            if (i >= 0) {
                newText = newText.substring(0, i) + newText.substring(i).toUpperCase();
            }

            // Only rewrites when the case actually changed, so the modify event raised by setText
            // finds equal text and stops; the caret is put back at the old selection start because
            // setText would move it.
            if (!newText.equals(text)) {
                Point selectionRange = kerberosUserField.getSelection();
                kerberosUserField.setText(newText);
                kerberosUserField.setSelection(selectionRange.x);
            }
        });

        l = new Label(kerberosPanel, SWT.NONE);
        l.setText("Password (optional):");

        Composite composite = new Composite(kerberosPanel, SWT.NONE);
        GridDataBuilder gdb2 = GridDataBuilder.createFill();
        composite.setLayoutData(gdb2.align(SWT.FILL, SWT.TOP).grab(true, false).span(3, 1).build());
        GridLayoutBuilder glb2 = GridLayoutBuilder.create();
        composite.setLayout(glb2.columns(2).equalWidth(false).spacing(0, 0).margins(0, 5).padding(0, 0, 0, 0).build());

        // Plain text field masked by setEchoChar with the platform mask, whereas the AWS and LDAP
        // secrets use the PASSWORD_TEXT factory.
        kerberosPasswordField = (Text) WidgetFactory2.TEXT.create(composite);
        kerberosPasswordField.setLayoutData(GridDataBuilder.create()
                                                    .align(SWT.FILL, 128)
                                                    .grab(true, false)
                                                    .span(1, 1)
                                                    .build()
        );
        kerberosPasswordField.setEchoChar(maskChar);
        ToolBar passwordToolBar
                = (ToolBar) WidgetFactory2.TOOLBAR.create(composite);
        passwordToolBar.setLayoutData(GridDataBuilder.create()
                                              .align(SWT.RIGHT, SWT.CENTER)
                                              .grab(false, false)
                                              .build());
        ToolItem toggleItem = new ToolItem(passwordToolBar, SWT.PUSH);
        toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        // The toggle listener receives the panel and the tool item, so it can switch the Kerberos
        // password field between masked and shown.
        toggleItem.addSelectionListener(new KerberosPasswordToggleListener(this, toggleItem));

        String tt = "In most cases, you won't have to provide the password when using Kerberos authentication.\n\n"
                + "However, in some cases, Studio 3T might have to request a Kerberos ticket in your name from the KDC.\n\n"
                + "Passwords are encrypted for storage.\n\nIf you preferred we didn't store the password, leave this field blank.\n"
                + "You will then be prompted for a password on demand.";
        // The button stays visible but disabled, and the tooltip is prefixed so the user sees why
        // it cannot be used.
        if (passwordRevealDisabled) {
            toggleItem.setEnabled(false);
            tt = "The option to reveal passwords has been disabled in this installation.\n\n" + tt;
        }
        SwtUtils.setTooltip(passwordToolBar, tt, 200);

        // Invisible labels still occupy grid cells, so these four cells form a blank row that
        // keeps the override checkbox on its own line.
        Label hint = new Label(kerberosPanel, SWT.NONE);
        hint.setText("Authentication Mode:");
        hint.setVisible(false);
        new Label(kerberosPanel, SWT.NONE);

        // Spacer
        new Label(kerberosPanel, SWT.NONE);
        new Label(kerberosPanel, SWT.NONE);
        // Checkbox for showing the service name, realm, KDC and canonicalization controls; its
        // listener receives this panel so it can act on them.
        overrideDefaultsCheck = new Button(kerberosPanel, SWT.CHECK);
        GridDataBuilder gd = GridDataBuilder.createFill();
        overrideDefaultsCheck.setLayoutData(gd.span(4, 1).build());
        overrideDefaultsCheck.setText("Override default settings");

        overrideDefaultsCheck.addSelectionListener(new KerberosOverrideListener(this));

        serviceNameLabel = new Label(kerberosPanel, SWT.NONE);
        serviceNameLabel.setText("Service Name:");
        serviceNameField = (Text) WidgetFactory2.TEXT.create(kerberosPanel);
        serviceNameField.setLayoutData(GridDataBuilder.create()
                                               .align(SWT.FILL, SWT.CENTER)
                                               .grab(true, false)
                                               .span(2, 1)
                                               .build());

        serviceNameHintBar = (ToolBar) WidgetFactory2.TOOLBAR.create(kerberosPanel);
        serviceNameHintBar.setLayoutData(GridDataBuilder.create()
                                                 .align(SWT.RIGHT, SWT.CENTER)
                                                 .grab(false, false)
                                                 .build());
        SwtUtils.setTooltip(serviceNameHintBar,
                "This is used when the service's name is different that the default 'mongodb'.");

        // Rows use four columns: label plus a field spanning three, except the service-name row,
        // where the field spans two and the hint toolbar takes the last cell.
        realmLabel = new Label(kerberosPanel, SWT.NONE);
        realmLabel.setText("REALM:");
        realmField = (Text) WidgetFactory2.TEXT.create(kerberosPanel);
        realmField.setLayoutData(GridDataBuilder.create()
                                         .align(SWT.FILL, SWT.CENTER)
                                         .grab(true, false)
                                         .span(3, 1)
                                         .build());

        kdcLabel = new Label(kerberosPanel, SWT.NONE);
        kdcLabel.setText("KDC:");
        kdcField = (Text) WidgetFactory2.TEXT.create(kerberosPanel);
        kdcField.setLayoutData(GridDataBuilder.create()
                                       .align(SWT.FILL, SWT.CENTER)
                                       .grab(true, false)
                                       .span(3, 1)
                                       .build());

        canonicalizeHostnameCheck = new Button(kerberosPanel, SWT.CHECK);
        canonicalizeHostnameCheck.setLayoutData(GridDataBuilder.create()
                                                        .align(SWT.FILL, SWT.CENTER)
                                                        .grab(true, false)
                                                        .span(4, 1)
                                                        .build());
        canonicalizeHostnameCheck.setText("Enable hostname canonicalization");

        // Override fields start hidden; reloadFields shows them when the stored Kerberos settings
        // differ from the defaults.
        setServiceFieldsVisible(false);
        return kerberosPanel;
    }

    /**
     * Only visibility changes and no grid exclusion is set, so the hidden rows keep their space in
     * the layout.
     */
    public void setServiceFieldsVisible(boolean visible) {
        serviceNameLabel.setVisible(visible);
        serviceNameField.setVisible(visible);
        serviceNameHintBar.setVisible(visible);
        realmLabel.setVisible(visible);
        realmField.setVisible(visible);
        kdcLabel.setVisible(visible);
        kdcField.setVisible(visible);
        canonicalizeHostnameCheck.setVisible(visible);
    }

    public void setKerberosUser(String newText) {
        kerberosUserField.setText(newText);
    }

    public void setKerberosPasswordChars(char[] passwordChars) {
        kerberosPasswordField.setTextChars(passwordChars);
    }

    public void setKdc(String kdc) {
        kdcField.setText(kdc);
    }

    public void setRealm(String realm) {
        realmField.setText(realm);
    }

    public void setServiceName(String serviceName) {
        serviceNameField.setText(serviceName);
    }

    public void setOverrideDefaults(boolean override) {
        overrideDefaultsCheck.setSelection(override);
    }

    public void setCanonicalizeHostname(boolean value) {
        canonicalizeHostnameCheck.setSelection(value);
    }

    /**
     * The Kerberos getters strip whitespace before saveToSettings stores the values.
     */
    public String getRealm() {
        return realmField.getText().strip();
    }

    public String getServiceName() {
        return serviceNameField.getText().strip();
    }

    public String getKdc() {
        return kdcField.getText().strip();
    }

    public boolean getCanonicalizeHostname() {
        return canonicalizeHostnameCheck.getSelection();
    }

    public String getKerberosUser() {
        return kerberosUserField.getText().strip();
    }

    /**
     * Returns the masked field's content as a char array.
     */
    public char[] getKerberosPasswordChars() {
        return kerberosPasswordField.getTextChars();
    }

    public Composite getKerberosPanel() {
        return kerberosPanel;
    }

    private Composite buildAwsPanel(Composite parent) {
        Composite module = new Composite(parent, SWT.NONE);
        GridLayoutBuilder glb = GridLayoutBuilder.createCompact();

        module.setLayout(glb.columns(4).margins(5, 5).build());
        Label l = new Label(module, SWT.NONE);
        l.setText("Access Key ID:");
        awsAccessKeyField = (Text) WidgetFactory2.TEXT.create(module);
        awsAccessKeyField.setLayoutData(GridDataBuilder.create()
                                                .align(SWT.FILL, SWT.CENTER)
                                                .grab(true, false)
                                                .span(3, 1)
                                                .build()
        );
        l = new Label(module, SWT.NONE);
        l.setText("Secret Access Key:");

        Composite composite = new Composite(module, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.createFill()
                                        .align(SWT.FILL, SWT.TOP)
                                        .grab(true, false)
                                        .span(3, 1)
                                        .build()
        );
        GridLayoutBuilder composLayoutBuilder = GridLayoutBuilder.create();
        composite.setLayout(composLayoutBuilder.columns(2).equalWidth(false).spacing(0, 0).margins(0, 5).padding(0, 0, 0, 0).build());

        // Secret key is built with the PASSWORD_TEXT factory, beside a reveal button in a
        // two-column composite.
        awsSecretKeyField = (Text) WidgetFactory2.PASSWORD_TEXT.create(composite);
        awsSecretKeyField.setLayoutData(GridDataBuilder.createFill()
                                                .align(SWT.FILL, SWT.TOP)
                                                .grab(true, false)
                                                .span(1, 1)
                                                .build()
        );
        ToolBar passwordToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(composite);
        passwordToolBar.setLayoutData(GridDataBuilder.createFill()
                                              .align(SWT.RIGHT, SWT.CENTER)
                                              .grab(false, false)
                                              .build()
        );
        ToolItem toggleItem = new ToolItem(passwordToolBar, SWT.PUSH);
        toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        toggleItem.addSelectionListener(new AwsSecretToggleListener(this, toggleItem));

        // The same disabled-reveal rule as the Kerberos card applies here, with its own tooltip
        // text.
        String tt = "Secret access keys are encrypted for storage.\n\nIf you prefer we didn't store the key, leave this field blank.\n"
                + "You will then be prompted for a secret key when you attempt to connect to the server.";
        if (passwordRevealDisabled) {
            toggleItem.setEnabled(false);
            tt = "The option to reveal passwords has been disabled in this installation.\n\n" + tt;
        }
        SwtUtils.setTooltip(passwordToolBar, tt, 200);

        // Session Token
        addSpacer(module, 4);
        // Checkbox listener receives this panel, which offers setAwsSessionTokenVisible for
        // showing the token row.
        awsSessionTokenCheck = new Button(module, SWT.CHECK);
        awsSessionTokenCheck.setLayoutData(GridDataBuilder.createFill().span(4, 1).build());
        awsSessionTokenCheck.setText("Include session token");
        awsSessionTokenCheck.addSelectionListener(new AwsSessionTokenListener(this));

        // Token label and field start hidden; reloadFields shows them when a stored session token
        // exists.
        awsSessionTokenLabel = new Label(module, SWT.NONE);
        awsSessionTokenLabel.setText("Session Token (optional):");
        awsSessionTokenLabel.setVisible(false);

        awsSessionTokenField = (Text) WidgetFactory2.TEXT.create(module);
        awsSessionTokenField.setLayoutData(GridDataBuilder.create()
                                                   .align(SWT.FILL, SWT.CENTER)
                                                   .grab(true, false)
                                                   .span(2, 1)
                                                   .build()
        );
        awsSessionTokenField.setVisible(false);
        return module;
    }

    /**
     * Shows or hides the session token label and field together without excluding them from the
     * layout.
     */
    protected void setAwsSessionTokenVisible(boolean b) {
        awsSessionTokenLabel.setVisible(b);
        awsSessionTokenField.setVisible(b);
    }

    /**
     * Empty label spanning the given number of columns, used to leave a blank grid row.
     */
    private void addSpacer(Composite parent, int span) {
        Label l = new Label(parent, SWT.NONE);
        l.setLayoutData(GridDataBuilder.create().span(span, 1).build());
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyField.getText().strip();
    }

    public void setAwsAccessKeyId(String keyId) {
        awsAccessKeyField.setText(keyId);
    }

    public char[] getAwsSecretKeyChars() {
        return awsSecretKeyField.getTextChars();
    }

    public void setAwsSecretKeyChars(char[] keyChars) {
        awsSecretKeyField.setTextChars(keyChars);
    }

    /**
     * Unlike the other text getters, the token is returned without stripping.
     */
    public String getAwsSessionToken() {
        return awsSessionTokenField.getText();
    }

    public void setAwsSessionToken(String token) {
        awsSessionTokenField.setText(token);
    }

    /**
     * saveToSettings keeps the token only while this is checked and stores null otherwise.
     */
    public boolean isAwsIncludeSessionToken() {
        return awsSessionTokenCheck.getSelection();
    }

    public void setAwsIncludeSessionToken(boolean include) {
        awsSessionTokenCheck.setSelection(include);
    }

    public Composite getAwsPanel() {
        return awsPanel;
    }

    /**
     * Four-column grid like the Kerberos card: user name row, then password with a reveal button
     * in a nested two-column composite.
     */
    private Composite buildLdapPanel(Composite parent) {
        Composite module = new Composite(parent, SWT.NONE);
        GridLayoutBuilder glb = GridLayoutBuilder.createCompact();

        module.setLayout(glb.columns(4).margins(5, 5).build());

        Label l = new Label(module, SWT.NONE);
        l.setText("User name:");
        ldapUserField = (Text) WidgetFactory2.TEXT.create(module);
        ldapUserField.setLayoutData(GridDataBuilder.create()
                                            .align(SWT.FILL, SWT.CENTER)
                                            .grab(true, false)
                                            .span(3, 1)
                                            .build()
        );
        l = new Label(module, SWT.NONE);
        l.setText("Password:");

        Composite composite = new Composite(module, SWT.NONE);
        composite.setLayoutData(GridDataBuilder.create()
                                        .align(SWT.FILL, SWT.TOP)
                                        .grab(true, false)
                                        .span(3, 1)
                                        .build()
        );
        GridLayoutBuilder composLayoutBuilder = GridLayoutBuilder.create();
        composite.setLayout(composLayoutBuilder.columns(2).equalWidth(false).spacing(0, 0).margins(0, 5).padding(0, 0, 0, 0).build());

        ldapPasswordField = (Text) WidgetFactory2.PASSWORD_TEXT.create(composite);
        ldapPasswordField.setLayoutData(GridDataBuilder.create()
                                                .align(SWT.FILL, 128)
                                                .grab(true, false)
                                                .span(1, 1)
                                                .build()
        );
        ToolBar passwordToolBar = (ToolBar) WidgetFactory2.TOOLBAR.create(composite);
        passwordToolBar.setLayoutData(GridDataBuilder.create()
                                              .align(SWT.RIGHT, SWT.CENTER)
                                              .grab(false, false)
                                              .build()
        );
        ToolItem toggleItem = new ToolItem(passwordToolBar, SWT.PUSH);
        toggleItem.setImage(ImageRegistry.get(IconName.ShowPassword));
        // Reveal button listener receives this panel and the tool item; disabled below when reveal
        // is turned off.
        toggleItem.addSelectionListener(new PasswordToggleListener(this, toggleItem));

        String tt = "Passwords are encrypted for storage.\n\nIf you preferred we didn't store the password, leave this field blank.\n"
                + "You will then be prompted for a password when you attempt to connect to the server.";
        if (passwordRevealDisabled) {
            toggleItem.setEnabled(false);
            tt = "The option to reveal passwords has been disabled in this installation.\n\n" + tt;
        }
        SwtUtils.setTooltip(passwordToolBar, tt, 200);
        // Hidden label and a three-column label fill one grid row, followed by one more empty
        // label, mirroring the Kerberos card's spacing.
        Label hint = new Label(module, SWT.NONE);
        hint.setText("Authentication Mode:");
        hint.setVisible(false);
        Label text = new Label(module, SWT.NONE);
        text.setLayoutData(GridDataBuilder.create().span(3, 1).build());

        // Spacer
        text = new Label(module, SWT.NONE);
        text.setText("");
        return module;
    }

    public char[] getLdapPasswordChars() {
        return ldapPasswordField.getTextChars();
    }

    public void setLdapPasswordChars(char[] ldapPasswordChars) {
        ldapPasswordField.setTextChars(ldapPasswordChars);
    }

    public Composite getLdapPanel() {
        return ldapPanel;
    }

    public String getLdapUser() {
        return ldapUserField.getText().strip();
    }

    public void setLdapUser(String newText) {
        ldapUserField.setText(newText);
    }

    /**
     * Single-column card containing only an explanatory link that points the user to the SSL tab.
     */
    private Composite buildX509Panel(Composite parent) {
        Composite x509Panel = new Composite(parent, SWT.NONE);
        GridLayoutBuilder glb = GridLayoutBuilder.createCompact();

        x509Panel.setLayout(glb.margins(5, 5).build());
        Link link = new Link(x509Panel, SWT.NONE);
        link.setLayoutData(GridDataBuilder.create().build());
        link.setText("X.509 Authentication requires SSL in order to work." + "\n\n"
                + "Both the Root CA Certificate as well as the Client Certificate are necessary." + "\n\n"
                + "You should set these in the <a>SSL tab</a>.\n");
        // Link selection is handled by a listener that receives this panel.
        link.addSelectionListener(new EmptySelectionListener(this));
        return x509Panel;
    }

    public Composite getX509Panel() {
        return x509Panel;
    }

    @SuppressWarnings("unused")
    private void buildKerberosHint(Composite content) {
        if (!AppInfo.getInstance().getLicense().hasFeature(Feature.KERBEROS_AND_LDAP_AUTH)) {
            Link link = new Link(content, SWT.NONE);
            link.setText("<a href=\"#internal-link\">I would like to authenticate using Kerberos (GSSAPI) or LDAP (PLAIN)</a>");
            GridDataBuilder gridDataBuilder = GridDataBuilder.create();
            link.setLayoutData(gridDataBuilder.span(4, 1).build());
            link.addSelectionListener(new ComparePresenter(this));
        }
    }


    /**
     * Options shown for every mode except NONE: two display checkboxes, a checkbox for a manual
     * database list, and the database field with its hint.
     */
    private Composite buildOptionsPanel(Composite parent) {
        Composite optionsPanel = new Composite(parent, SWT.NONE);
        GridLayoutBuilder layoutBuilder = GridLayoutBuilder.createCompact();
        optionsPanel.setLayout(layoutBuilder.columns(4).build());
        SwtUtils.applySpanAndMargin(optionsPanel, new Point(4, 1), new Point(0, 5));
        Composite optionsComposite = new Composite(optionsPanel, SWT.NONE);
        optionsComposite.setLayoutData(GridDataBuilder.create().grab(true, false).span(4, 1).build());
        optionsComposite.setLayout(PopupShells.createZeroMarginLayout(2));

        // All three checkboxes share one listener type, each with its own instance bound to this
        // panel.
        showAuthDatabaseCheck = new Button(optionsComposite, SWT.CHECK);
        showAuthDatabaseCheck.setText("Always show the authentication database of the user account");
        GridDataBuilder gd = GridDataBuilder.createFill();
        showAuthDatabaseCheck.setLayoutData(gd.span(2, 1).build());
        showAuthDatabaseCheck.addSelectionListener(new ListDatabasesListener(this));

        showAllDatabasesCheck = new Button(optionsComposite, SWT.CHECK);
        showAllDatabasesCheck.setText("Always show all databases and collections defined in roles of the user account");
        gd = GridDataBuilder.createFill();
        showAllDatabasesCheck.setLayoutData(gd.span(2, 1).build());
        showAllDatabasesCheck.addSelectionListener(new ListDatabasesListener(this));

        listDatabasesCheck = new Button(optionsComposite, SWT.CHECK);
        listDatabasesCheck.setText("Manually list additional visible databases by their names");
        listDatabasesCheck.addSelectionListener(new ListDatabasesListener(this));
        // A single tooltip on the checkbox composite explains the manual database list, with the
        // application name filled in.
        SwtUtils.setTooltip(optionsComposite, String.format(
                                                "Non-admin users typically are not authorized to list the names of the databases on the server.%n%n"
                                                        + "In most cases, %s will discover the databases visible to these users automatically. "
                                       + "However, in some cases (e.g. when connecting to a secondary), such user information isn't available.%n%n"
                                                        + "For these cases, you can manually specify the database names that should be visible to the user here.",
                                                AppInfo.getName()
                                        ),
                450
        );

        // Databases label, field and hint start visible; setOptionsVisible sets them from the list
        // checkbox later.
        databasesLabel = new Label(optionsPanel, SWT.NONE);
        databasesLabel.setText("Databases:");
        databasesField = (Text) WidgetFactory2.TEXT.create(optionsPanel);
        databasesField.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());
        // Empty cell under the Databases label so the hint lines up beneath the field.
        new Label(optionsPanel, SWT.NONE);
        databasesHintLabel = new Label(optionsPanel, SWT.NONE);
        databasesHintLabel.setText("Databases visible for non-admin users (comma-separated)");
        databasesHintLabel.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());

        return optionsPanel;
    }

    /**
     * Hides or shows the database row without grid exclusion, so its space stays reserved.
     */
    final void setDatabasesVisible(boolean visible) {
        databasesLabel.setVisible(visible);
        databasesField.setVisible(visible);
        databasesHintLabel.setVisible(visible);
    }

    /**
     * Sets grid exclusion before relayout so a hidden options panel takes no space; the database
     * row is then shown only when the panel is visible and the list checkbox is checked.
     */
    protected void setOptionsVisible(boolean b) {
        GridData gridData = (GridData) optionsPanel.getLayoutData();
        gridData.exclude = !b;
        optionsPanel.getParent().layout(false);
        optionsPanel.setVisible(b);

        if (b) {
            setDatabasesVisible(listDatabasesCheck.getSelection());
        } else {
            setDatabasesVisible(false);
        }
    }

    public String getDatabasesText() {
        return databasesField.getText();
    }

    public void setDatabasesText(String databasesText) {
        databasesField.setText(databasesText);
    }

    public void setListDatabasesSelected(boolean selected) {
        listDatabasesCheck.setSelection(selected);
    }

    public boolean isListDatabasesSelected() {
        return listDatabasesCheck.getSelection();
    }

    public void setShowAllDatabasesSelected(boolean selected) {
        showAllDatabasesCheck.setSelection(selected);
    }

    public boolean isShowAllDatabasesSelected() {
        return showAllDatabasesCheck.getSelection();
    }

    public boolean isShowAuthDatabaseSelected() {
        return showAuthDatabaseCheck.getSelection();
    }

    public void setShowAuthDatabaseSelected(boolean selected) {
        showAuthDatabaseCheck.setSelection(selected);
    }

    // Controller


    protected void updateForMode() {
        // Switching cards keeps the identity across mechanisms: for example, going from LDAP to
        // Kerberos copies the LDAP user and password into the Kerberos fields.
        StackLayout cardLayout = (StackLayout) cardStack.getLayout();
        AuthMechanism oldMode = (AuthMechanism) modeCombo.getPreviousValue();
        AuthMechanism newMode = (AuthMechanism) modeCombo.getSelectedValue();

        // Security warning only for NONE and SHA1; exclusion plus visibility removes its row
        // entirely for other modes.
        boolean visible = newMode == AuthMechanism.NONE || newMode == AuthMechanism.SHA1;
        GridData gridData = (GridData) securityLink.getLayoutData();
        gridData.exclude = !visible;
        securityLink.setVisible(visible);

        String oldName = null;
        char[] oldPassword = null;

        // Reads the identifier and secret from the card of the previous mode; NONE, X.509, OIDC
        // and DEFAULT leave both null, so nothing is carried over from them.
        switch (oldMode) {
            case SHA1:
            case SHA256:
                oldName = getScramPassword();
                oldPassword = getScramPasswordChars();
                break;
            case KERBEROS:
                oldName = getKerberosUser();
                oldPassword = getKerberosPasswordChars();
                break;
            case LDAP:
                oldName = getLdapUser();
                oldPassword = getLdapPasswordChars();
                break;
            case MONGODB_AWS:
                oldName = getAwsAccessKeyId();
                oldPassword = getAwsSecretKeyChars();
                break;
            default:
                break;
        }

        // Puts the new mode's card on top and writes any carried values into it; null values leave
        // the target fields untouched.
        switch (newMode) {
            case SHA1:
            case SHA256:
                cardLayout.topControl = scramPanel.getPanel();
                if (oldName != null) {
                    setScramPassword(oldName);
                }
                if (oldPassword != null) {
                    setScramPasswordChars(oldPassword);
                }
                break;
            case KERBEROS:
                cardLayout.topControl = getKerberosPanel();
                if (oldName != null) {
                    setKerberosUser(oldName);
                }
                if (oldPassword != null) {
                    setKerberosPasswordChars(oldPassword);
                }
                break;
            case LDAP:
                cardLayout.topControl = getLdapPanel();
                if (oldName != null) {
                    setLdapUser(oldName);
                }
                if (oldPassword != null) {
                    setLdapPasswordChars(oldPassword);
                }
                break;
            case MONGODB_AWS:
                cardLayout.topControl = getAwsPanel();
                if (oldName != null) {
                    setAwsAccessKeyId(oldName);
                }
                if (oldPassword != null) {
                    setAwsSecretKeyChars(oldPassword);
                }
                break;
            case NONE:
                cardLayout.topControl = getNonePanel();
                break;
            case X509:
                cardLayout.topControl = getX509Panel();
                // Choosing X.509 enables the SSL options and refreshes the client certificate
                // state, as the mechanism relies on the client certificate.
                if (sslPanelSupplier.get() != null) {
                    ((SslOptionsPanel) sslPanelSupplier.get()).setSslOptionsEnabled(true);
                    ((SslOptionsPanel) sslPanelSupplier.get()).onClientCertChanged();
                }

                break;
            case OIDC:
                cardLayout.topControl = oidcPanel.getPanel();
                break;
            default:
                Logger.error("comboAuthenticationMode: index out of range");
                break;
        }

        // Clear passwords
        if (oldPassword != null) {
            // The secret array fetched from the previous card is overwritten with spaces once it
            // has been written to the new card, so that copy does not keep the secret.
            Arrays.fill(oldPassword, ' ');
        }
        // Options hidden only for NONE.
        setOptionsVisible(newMode != AuthMechanism.NONE);

        // When an SSL panel exists: under X.509 its auth link is hidden, its use-SSL switch
        // disabled and its X.509 section shown; under any other mode the client certificate button
        // follows the use-SSL setting.
        if (sslPanelSupplier.get() != null) {
            ((SslOptionsPanel) sslPanelSupplier.get()).setAuthLinkVisible(newMode != AuthMechanism.X509);
            ((SslOptionsPanel) sslPanelSupplier.get()).setUseSslEnabled(newMode != AuthMechanism.X509);
            ((SslOptionsPanel) sslPanelSupplier.get()).setX509Visible(newMode == AuthMechanism.X509);

            if (newMode != AuthMechanism.X509) {
                ((SslOptionsPanel) sslPanelSupplier.get()).setClientCertButtonEnabled(
                        ((SslOptionsPanel) sslPanelSupplier.get()).isUseSsl());
            }
        }

        // The license notice depends on text inside the mode's restricted display name; for other
        // modes it is hidden again.
        if (newMode.getDisplayNameWithLicenseRestriction().contains("Studio 3T")) {
            showStudioNotice();
        } else {
            studioNotice.setVisible(false);
        }

        // Relayout both the panel and the card stack so the new top card and any excluded rows
        // take effect.
        layout(true, true);
        cardStack.layout(true, true);
    }

    /**
     * Shows the notice with a message chosen by the license state, then attaches handlers for its
     * two link targets.
     */
    private void showStudioNotice() {
        studioNotice.setVisible(true);
        // A new LicenseManager is created here and is also the one used later by the trial link
        // handler.
        final LicenseManager licenseManager = new LicenseManager();
        // The trial re-enable link is offered only when the license manager reports the license as
        // disabled.
        if (licenseManager.isDisabled()) {
            studioNotice.setMessage("You can create, edit and test the connection to the server, but you will not be able to use it."
                                    + "\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method or <a href=\"enable-trial\">re-enable your free trial</a>.");
        } else {
            studioNotice.setMessage(
                    "You can create, edit and test the connection to the server, but you will not be able to use it."
                            + "\n<a href=\"upgrade-ultimate\">Upgrade to Ultimate</a> to use this authentication method.");
        }

        // event.text carries the href of the clicked link, which selects the action; unknown
        // targets are ignored.
        studioNotice.addLinkListener(event -> {
            switch (event.text) {
                case "upgrade-ultimate":
                    // The upgrade page depends on whether the current license is an
                    // AccountLicense.
                    Program.launch(
                            AppInfo.getLicense() instanceof AccountLicense
                                    ? WebLink.UPGRADE_ULTIMATE_ACCOUNT.getUrl()
                                    : WebLink.UPGRADE_ULTIMATE.getUrl());
                    break;
                case "enable-trial":
                    // Clears the tampered flag and reloads the license; the window close, combo
                    // refresh, notice hide and connection reload run only when an AppWindow
                    // instance exists.
                    licenseManager.setTampered(false);
                    AppInfo.reloadLicense();
                    AppWindow appWindow = AppWindow.getInstance();
                    if (appWindow != null) {
                        appWindow.close();
                        modeCombo.refresh();
                        studioNotice.setVisible(false);
                        ConnectionManager.getInstance().getConnections().reload();
                    }
                    break;
                default:
                    break;
            }
        });


    }

    /**
     * Only changes the combo selection; the stored authMode field changes in loadFrom and
     * saveToSettings.
     */
    public void setAuthMode(AuthMechanism mode) {
        modeCombo.setSelectedValue(mode);
    }

    public boolean isShowAuthDatabase() {
        return showAuthDatabase;
    }

    public void setShowAuthDatabase(boolean showAuthDatabase) {
        this.showAuthDatabase = showAuthDatabase;
    }

    public boolean isShowAllDatabases() {
        return showAllDatabases;
    }

    public void setShowAllDatabases(boolean showAllDatabases) {
        this.showAllDatabases = showAllDatabases;
    }

    public AuthMechanism getAuthMode() {
        return authMode;
    }

    /**
     * Returns the stored array itself; callers that change it change the panel's stored secret.
     */
    public char[] getPasswordChars() {
        return passwordChars;
    }


    /**
     * Copies the stored fields, not the widgets, onto the connection, so saveToSettings must run
     * first for current edits to be included.
     */
    public void applyTo(Connection2 connection) {
        connection.setAuthMechanism(authMode);
        // userName holds the authentication database and password the user name (see
        // saveToSettings). MONGODB_AWS always authenticates against "$external", whatever
        // userName holds.
        if (AuthMechanism.MONGODB_AWS.equals(authMode)) {
            connection.setAuthSource("$external");
        } else {
            connection.setAuthSource(userName);
        }
        connection.setUsername(password);
        connection.setRealm(realm);
        connection.setKdc(kdc);
        connection.setServiceName(serviceName);
        connection.setCanonicalizeHostname(canonicalizeHostname);
        connection.setSessionToken(sessionToken);
        // Certificate paths and the passphrase flag come live from the SSL panel when one exists;
        // otherwise those connection values are not set here.
        if (sslPanelSupplier.get() != null) {
            connection.setClientCertPath(((SslOptionsPanel) sslPanelSupplier.get()).getClientCertPath());
            connection.setRootCaPath(((SslOptionsPanel) sslPanelSupplier.get()).getRootCaPath());
            connection.setPassphraseEnabled(((SslOptionsPanel) sslPanelSupplier.get()).isPassphraseEnabled());
        }

        // Database list and display flags come from the stored fields set by the last loadFrom or
        // saveToSettings.
        connection.setAuthDatabases(authDatabases);
        connection.setAlwaysShowDbFromUserRole(isShowAllDatabases());
        connection.setAlwaysShowAuthDb(isShowAuthDatabase());
    }

    /**
     * Selects the stored mode, refreshes the cards, then fills every card from the same stored
     * identifier and secret, so switching modes later still shows them.
     */
    public void reloadFields() {
        setAuthMode(authMode);
        updateForMode();
        // Running updateForMode before the setters means any values it carried across cards are
        // overwritten by the stored ones; the auth database is only written back for the SCRAM
        // modes.
        if (AuthMechanism.SHA256.equals(authMode) || AuthMechanism.SHA1.equals(authMode)) {
            setScramUserName(userName);
        }
        setScramPassword(password);
        setScramPasswordChars(passwordChars);

        setLdapUser(password);
        setLdapPasswordChars(passwordChars);

        setKerberosUser(password);
        setKerberosPasswordChars(passwordChars);

        setAwsAccessKeyId(password);
        setAwsSecretKeyChars(passwordChars);
        // The token checkbox is checked exactly when a non-empty token is stored; null or empty
        // gives an unchecked box and an empty field.
        setAwsSessionToken(Strings.nullToEmpty(sessionToken));
        setAwsIncludeSessionToken(!Strings.isNullOrEmpty(sessionToken));
        // Token row visibility follows the checkbox just set.
        setAwsSessionTokenVisible(isAwsIncludeSessionToken());

        // Override is on when realm or KDC is non-empty, the service name is empty or differs from
        // Connection2's default, or canonicalization is on; e.g. null realm and KDC, default
        // service name and canonicalization off leave it off with the fields hidden.
        if (!Strings.isNullOrEmpty(realm) || !Strings.isNullOrEmpty(kdc) || Strings.isNullOrEmpty(serviceName)
                || !Objects.equals(serviceName, Connection2.defaultServiceName())
                || canonicalizeHostname) {
            setOverrideDefaults(true);
            setServiceFieldsVisible(true);
        } else {
            setOverrideDefaults(false);
            setServiceFieldsVisible(false);
        }

        setKdc(kdc);
        setRealm(realm);
        setServiceName(serviceName);
        setCanonicalizeHostname(canonicalizeHostname);
        // Database text is the stored list joined by Connection2; the list checkbox is on when at
        // least one database is stored.
        setDatabasesText(Connection2.joinDatabases(getAuthDatabases()));
        setListDatabasesSelected(getAuthDatabases().length > 0);
        setShowAllDatabasesSelected(isShowAllDatabases());
        setShowAuthDatabaseSelected(isShowAuthDatabase());
        // Runs after the list checkbox is set, since setOptionsVisible reads it to decide on the
        // database row.
        setOptionsVisible(!getAuthMode().equals(AuthMechanism.NONE));
    }

    public String[] getAuthDatabases() {
        return authDatabases;
    }

    /**
     * Copies ConnectionInfo values into the fields by this mapping: mode, host into userName,
     * username into password, password into passwordChars, SSH host into kdc, SSH user into realm,
     * SSH key file into serviceName, read-only into canonicalizeHostname, SSH passphrase into
     * sessionToken, tag sets into authDatabases, and the SSH and SSL flags into the two display
     * options.
     */
    public void loadFrom(ConnectionInfo settings) {
        authMode = settings.getMode();
        userName = settings.getHost();
        password = settings.getUsername();
        passwordChars = settings.getPassword();
        kdc = settings.getSshHost();
        realm = settings.getSshUser();
        serviceName = settings.getSshKeyFile();
        canonicalizeHostname = settings.isReadOnly();
        sessionToken = settings.getSshPassphrase();
        authDatabases = settings.getTagSets();
        showAuthDatabase = settings.isSshEnabled();
        showAllDatabases = settings.isSslEnabled();
    }

    /**
     * Captures the widget state into the fields only; nothing is written to a ConnectionInfo or
     * Connection2 here, applyTo does that afterwards.
     */
    public void saveToSettings() {
        // Identifier, auth database and secret are reset first, so NONE, OIDC and X.509 without an
        // SSL panel save them empty.
        password = "";
        userName = "";
        passwordChars = new char[0];
        // Kerberos override values are read from their fields whatever mode is selected.
        realm = getRealm();
        kdc = getKdc();
        serviceName = getServiceName();
        canonicalizeHostname = getCanonicalizeHostname();


        // Mode comes from the live combo, and only the matching card supplies the identifier and
        // secret.
        authMode = (AuthMechanism) modeCombo.getSelectedValue();
        switch (authMode) {
            case SHA1:
            case SHA256:
                userName = getScramUserName();
                password = getScramPassword();
                passwordChars = getScramPasswordChars();
                break;
            case KERBEROS:
                password = getKerberosUser();
                passwordChars = getKerberosPasswordChars();
                break;
            case LDAP:
                password = getLdapUser();
                passwordChars = getLdapPasswordChars();
                break;
            case MONGODB_AWS:
                password = getAwsAccessKeyId();
                passwordChars = getAwsSecretKeyChars();
                // Session token is updated only in AWS mode; any other mode keeps whatever token
                // was stored before.
                if (isAwsIncludeSessionToken()) {
                    sessionToken = getAwsSessionToken();
                } else {
                    sessionToken = null;
                }
                break;
            case X509:
                // X.509 stores the SSL panel's X.509 user as the identifier, turning null into an
                // empty string.
                if (sslPanelSupplier.get() != null) {
                    password = Strings.nullToEmpty(((SslOptionsPanel) sslPanelSupplier.get()).getX509User());
                }
                break;
            default:
                break;
        }
        // Manual databases are split from the field text only when the list checkbox is on;
        // otherwise an empty array is stored.
        if (isListDatabasesSelected()) {
            authDatabases = Connection2.splitDatabases(getDatabasesText());
        } else {
            authDatabases = new String[0];
        }
        setShowAllDatabases(isShowAllDatabasesSelected());
        setShowAuthDatabase(isShowAuthDatabaseSelected());
    }

    /**
     * Null settings fall back to a new ConnectionInfo, then all widgets are refilled from the
     * loaded fields.
     */
    public void setSettings(ConnectionInfo settings) {
        loadFrom(settings != null ? settings : new ConnectionInfo());
        reloadFields();
    }
}
