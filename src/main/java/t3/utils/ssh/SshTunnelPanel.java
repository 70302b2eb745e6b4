/*
 * SWT form that edits SSH tunnel settings through a CredentialView model. Each editor is built
 * from a FieldBinding that pairs a model setter and getter with a label. Editors receive
 * this::getTunnelModel rather than the model itself, so replacing the model in setSshSettings and
 * then calling activateEditors points every editor at the new settings. The auth mode selector
 * drives updateVisibility, which shows either the password editor or the private key editors and
 * lays the form out again. A checkbox for an unprotected key disables and clears the passphrase
 * field, and setEnabled keeps it disabled.
 */
package t3.utils.ssh;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.FieldBinding;
import app.utils.connman.model.ServerDescription;
import app.utils.gui.AddressEditorFactory;
import app.utils.gui.EnumSelectorComposite;
import app.utils.gui.HostPortEditor;
import app.utils.gui.LabeledControl;
import app.utils.gui.FilePathEditor;
import app.utils.gui.SecretEditor;
import app.utils.gui.CheckBoxEditor;
import app.utils.gui.TextFieldEditor;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.eldanex.gui.credential.CredentialView;
import t3.eldanex.gui.credential.CredentialWrapper;
import t3.utils.keystore.dialog.EncryptedSecret;
import t3.utils.policy.AiHelperPolicy;

public class SshTunnelPanel extends Composite
{
	protected final AddressEditorFactory       panelHelper = new AddressEditorFactory();

	protected final FieldBinding addressField = new FieldBinding(
		ServerDescription.class,
		CredentialView::setServer,
		CredentialView::getServer,
		"SSH Address:");

	protected final FieldBinding usernameField = new FieldBinding(
		String.class,
		CredentialView::setUsername,
		CredentialView::getUsername,
		"SSH Username:");

	protected final FieldBinding authModeField = new FieldBinding(
		SshAuthMethod.class,
		CredentialView::setAuthMode,
		CredentialView::getAuthMode,
		"SSH Auth Mode:");

	protected final FieldBinding passwordField = new FieldBinding(
		EncryptedSecret.class,
		CredentialView::setSshPassword,
		CredentialView::getSshPassword,
		"SSH Password:");

	protected final FieldBinding passphraseField = new FieldBinding(
		EncryptedSecret.class,
		CredentialView::setPrivateKeyPassword,
		CredentialView::getPrivateKeyPassword,
		"Passphrase:");

	protected final FieldBinding privateKeyField = new FieldBinding(
		String.class,
		CredentialView::setPrivateKeyPath,
		CredentialView::getPrivateKeyPath,
		"Private Key:");

	/**
	 * The binding is inverted because the checkbox reads "not protected". Ticking it calls
	 * setUsePrivateKeyPassword(false), and a model that uses a passphrase shows the box unticked.
	 */
	protected final FieldBinding keyProtectedField = new FieldBinding(
		Boolean.class,
		(BiConsumer<CredentialView, Boolean>) (m, v) -> m.setUsePrivateKeyPassword(!v),
		(Function<CredentialView, Boolean>) m -> !m.isUsePrivateKeyPassword(),
		"My private key is not protected by a passphrase");

	protected       CredentialView tunnelModel;

	protected       ToolItem  passwordInfoItem;
	protected       ToolItem  privateKeyInfoItem;
	protected       ToolItem  passphraseInfoItem;
	
	protected       HostPortEditor addressEditor;
	protected       TextFieldEditor usernameEditor;
	protected       EnumSelectorComposite authModeSelector;

	protected       SecretEditor passwordEditor;
	protected       FilePathEditor privateKeyEditor;
	protected       SecretEditor passphraseEditor;
	protected       CheckBoxEditor protectedCheckbox;
	/**
	 * Last value from the key checkbox; setEnabled reads it to keep the passphrase editor
	 * disabled.
	 */
	private         boolean keyNotProtected;

	public SshTunnelPanel(
		final Composite parent,
		final CredentialView model)
	{
		super(parent, SWT.NONE);
		setLayoutData(GridDataBuilder.create().grab(true, false).build());
		setLayout(GridLayoutBuilder.create().columns(2).equalWidth(false).margins(10, 10).spacing(10, 10).extendedMargins(0, 0, 0, 0).build());

		// The model must be set before activateEditors, which reads its auth mode. Controls are
		// built first because activation and visibility reach every editor.
		this.tunnelModel = model;
		buildControls(this);
		activateEditors();
	}

	/**
	 * A form for the tunnel settings of a connection, which setSshSettings hands in; until then it
	 * edits empty settings.
	 */
	public SshTunnelPanel(final Composite parent)
	{
		// getSshSettings later unwraps this wrapper to return the fresh config.
		this(parent, new CredentialWrapper(new SshTunnelConfig()));
	}

	/**
	 * Shows the given settings; applyChanges writes the edits back into the same object.
	 */
	public void setSshSettings(final SshTunnelConfig config)
	{
		// A null config is replaced with a fresh one, and activateEditors then loads every editor
		// from the new model.
		this.tunnelModel = new CredentialWrapper(config != null ? config : new SshTunnelConfig());
		activateEditors();
	}

	/**
	 * Writes the edits into the shown settings. Throws when a value is invalid, e.g. a bad port.
	 */
	public void applyChanges()
	{
		// Delegates to refreshEditors, which calls refreshEditor on each editor.
		refreshEditors();
	}

	/**
	 * The settings shown by a panel made for a connection's tunnel settings.
	 */
	public SshTunnelConfig getSshSettings()
	{
		// The cast throws ClassCastException when the panel was built with a CredentialView that
		// is not a CredentialWrapper.
		return ((CredentialWrapper) this.tunnelModel).getCredential();
	}

	protected void buildControls(final Composite parent)
	{
		createEditors(parent);
		// Both groups are always built, and updateVisibility hides the one that does not match the
		// auth mode.
		createAuthModeEditors(parent, SshAuthMethod.PASSWORD);
		createAuthModeEditors(parent, SshAuthMethod.PRIVATE_KEY);
	}

	/**
	 * Returning false drops the password and passphrase help items and shortens the private key
	 * help.
	 */
	protected boolean showHelpTexts()
	{
		return true;
	}

	protected void createEditors(final Composite parent)
	{
		addressEditor = new HostPortEditor(parent, addressField, this::getTunnelModel);
		usernameEditor = new TextFieldEditor(parent, usernameField, this::getTunnelModel);
		authModeSelector = new SshAuthModeSelector(this, parent, authModeField, this::getTunnelModel);
		// The selector reports each auth mode change, so the visible group follows it.
		authModeSelector.setOnChange(this::updateVisibility);
	}

	/**
	 * Adds a composite spanning both grid columns. With spaced set, its first child is a 4 by 1
	 * spacer that indents the row.
	 */
	protected void createRow(final Composite parent, final boolean spaced)
	{
		final Composite rowComposite = new Composite(parent, SWT.NONE);
		rowComposite.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
		rowComposite.setLayout(GridLayoutBuilder.create().equalWidth(false).spacing(10, 10).extendedMargins(0, 0, 0, 0).build());

		if (spaced)
		{
			// add a widget to let us the indent the next row
			SwtUtils.addSpacer(rowComposite, new Point(4, 1), new Point(0, 0));
		}
	}

	protected void createSpacedRow(final Composite parent)
	{
		createRow(parent, true);
	}

	protected void createAuthModeEditors(final Composite parent, final SshAuthMethod authMode)
	{
		final String passwordHelp =
			"Passwords are encrypted for storage.\n\n" +
			"If you don't want Studio 3T to store the password, leave this field blank. You will then " +
			"be prompted for a password when you attempt to connect to the server.";
		String helpText = passwordHelp;

		// The password and passphrase help both get this prefix when revealing passwords is
		// disabled.
		if (AiHelperPolicy.isPasswordRevealDisabled())
		    helpText = "The option to reveal passwords has been disabled in this installation.\n\n"+helpText;

		switch (authMode)
		{
			case PASSWORD:
				passwordEditor = new SecretEditor(parent, passwordField, this::getTunnelModel);
				if (showHelpTexts())
					passwordInfoItem = SwtUtils.addHelpItem(passwordEditor.getControl(), helpText);
				break;

			case PRIVATE_KEY:
				privateKeyEditor = new PrivateKeyFileEditor(this, parent, privateKeyField, this::getTunnelModel);
				// This help item is added regardless of showHelpTexts; only its second sentence
				// depends on it.
				privateKeyInfoItem = SwtUtils.addHelpItem(privateKeyEditor.getControl(),
					"Supported formats: OpenSSH PEM and PuTTY PPK" +
					(showHelpTexts() ? "\n\nThe path to the private key will be stored, not its contents." : "."));

				passphraseEditor = new SecretEditor(parent, passphraseField, this::getTunnelModel);
				// passphraseInfoItem stays null otherwise, which is why onProtectedChanged checks
				// showHelpTexts before using it.
				if (showHelpTexts())
					passphraseInfoItem = SwtUtils.addHelpItem(passphraseEditor.getControl(), helpText);

				protectedCheckbox = new CheckBoxEditor(parent, keyProtectedField, this::getTunnelModel);
				protectedCheckbox.setOnChange(this::onProtectedChanged);
				break;

			default:
				break;
		}
	}
	
	private Stream<LabeledControl> privateKeyEditors()
	{
		return Stream.of(passphraseEditor, privateKeyEditor, protectedCheckbox);
	}

	/**
	 * PRIVATE_KEY shows the passphrase, key path and checkbox editors, and any other value,
	 * including null, shows the password editor. Each distinct parent of the affected controls is
	 * laid out once. Then the panel's parent is laid out with all its descendants, so the changed
	 * heights take effect.
	 */
	protected void updateVisibility(final SshAuthMethod authMode)
	{
		final boolean isPrivateKey = SshAuthMethod.PRIVATE_KEY.equals(authMode);
		privateKeyEditors().forEach(ed -> ed.setVisible(isPrivateKey));
		passwordEditor.setVisible(!isPrivateKey);

		Stream.concat(
			privateKeyEditors().flatMap(LabeledControl::getControls),
			passwordEditor.getControls())
			.map(Control::getParent)
			.distinct()
			.forEach(Composite::layout);

		getParent().layout(true, true);
	}

	protected Stream<LabeledControl> allEditors()
	{
		return Stream.of(
			addressEditor, usernameEditor, authModeSelector, passwordEditor,
			passphraseEditor, privateKeyEditor, protectedCheckbox);
	}

	protected void activateEditors()
	{
		// Editors are activated first, and visibility then follows the model's auth mode, not the
		// selector's.
		allEditors().forEach(LabeledControl::activate);
		updateVisibility(tunnelModel.getAuthMode());
	}

	/**
	 * Receives the checkbox value, where true means the key is not protected. In that case the
	 * passphrase editor and its help item are disabled and the passphrase is cleared. Unticking
	 * enables them again, but this method brings back no earlier value.
	 */
	private void onProtectedChanged(boolean protectedKey)
	{
		keyNotProtected = protectedKey;
		passphraseEditor.setEnabled(!protectedKey);
		if (showHelpTexts())
			passphraseInfoItem.setEnabled(!protectedKey);

		if (protectedKey) passphraseEditor.clear();
	}

	/**
	 * Enables or disables the editors' own controls too, as the panel alone takes no input but
	 * still looks enabled on GTK; the Passphrase field stays disabled while its key is not protected.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		allEditors().forEach(editor -> editor.setEnabled(enabled));
		// This overrides the loop's value for the passphrase editor, which stays disabled while
		// the key is marked unprotected.
		passphraseEditor.setEnabled(enabled && !keyNotProtected);
	}

	public CredentialView getTunnelModel()
	{
		return this.tunnelModel;
	}

	public void refreshEditors()
	{
		allEditors().forEach(LabeledControl::refreshEditor);
	}
	
	// true when the host or the port of the SSH address is empty
	protected boolean isAddressIncomplete()
	{
		return addressEditor.getHost().isEmpty() || addressEditor.getPort().isEmpty();
	}
}
