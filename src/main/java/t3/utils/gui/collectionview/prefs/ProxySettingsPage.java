/*
 * Builds a scrollable preferences panel with three sections. The first is a network proxy
 * (protocol, host and port) switched on by a checkbox. The second chooses among the network proxy,
 * the system proxy and a direct connection, with optional Basic credentials and a connectivity
 * test. The third is single sign-on with a domain check. Widgets are filled from AppPreferences
 * partly while they are built and partly by apply, which runs last in createControls and again on
 * resetToDefaults. saveSettingsCheck validates the form and then writes it into the AppPreferences
 * it is given. save passes the live instance, while testConnectivity and checkSsoSetting pass a
 * copy and run their check on a background task behind a modal progress dialog.
 */
package t3.utils.gui.collectionview.prefs;

import static t3.utils.widgets.GridDataBuilder.builder;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.common.network.proxy.ProxyConfigs;
import t3.common.network.proxy.ProxyMode;
import t3.common.license.client.LicenseClient;
import app.utils.AppInfo;
import app.utils.ExceptionMessages;
import app.utils.Platform;
import app.utils.ComponentDescriptor;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.MessageDialogWithContent;
import t3.utils.gui.diagnostics.ConnectivityFailureDialog;
import t3.utils.gui.diagnostics.FilterablePanel;
import t3.utils.gui.diagnostics.MenuEntry;
import t3.utils.gui.diagnostics.NotificationPanel;
import t3.utils.gui.diagnostics.NotificationStyle;
import t3.utils.gui.diagnostics.SelectableRow;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.listeners.DigitsOnlyVerifyListener;
import app.utils.proxy.ProxyParameters;
import app.utils.proxy.ProxyProtocol;
import t3.utils.security.secrets.ProtectedPassword;
import t3.utils.preferences.AppPreferences;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * Most labels and toggles are created inside suppliers passed to addEntry, and each supplier
 * returns its visible text paired with the control. Fields assigned there (useProxyButton,
 * networkProxyButton, systemProxyButton, directRadio, ssoButton) are read by apply, validate and
 * saveSettingsCheck, so those methods rely on the suppliers having already run.
 */
public class ProxySettingsPage extends FilterablePanel {

    private Combo proxyTypeCombo;
    private Text hostText;
    private Text portText;
    private Text usernameText;
    private Text passwordText;
    private Button networkProxyButton;
    /**
     * The direct-connection row lives in a different composite from the two radio buttons, so SWT
     * radio grouping does not cover it; selectProxyMode keeps the three choices mutually exclusive
     * by hand.
     */
    private SelectableRow directRadio;
    private Button systemProxyButton;
    Button useProxyButton;
    private Button ssoButton;
    private Text domainText;
    private Button checkValidityButton;
    private Composite errorComposite;
    /**
     * Layout data of errorComposite, kept so that setErrorVisible can flip its exclude flag along
     * with the visibility.
     */
    private GridData errorLayoutData;
    // Error details shown by the connectivity failure dialog
    private String lastErrorMessage;

    public ProxySettingsPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControls(Composite parent) {
        // The scroller becomes the panel's composite, and the content inside it stacks the
        // network, tool-proxy and SSO sections with createSection between them.
        var scroll = new ScrolledComposite(parent, SWT.V_SCROLL);
        scroll.setLayoutData(builder().grab(true, true).build());
        composite = scroll;

        final var content = new Composite(scroll, SWT.NONE);
        content.setLayout(GridLayoutBuilder.builder().setMargin(25, 0).setSpacing(-1, 10).build());
        content.setLayoutData(builder().grab(true, false).build());
        buildNetworkSection(content);
        createSection(content);
        buildStudioSection(content);
        createSection(content);
        buildSsoSection(content);
        scroll.setContent(content);
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        // The minimum height is the content's preferred height, so the vertical scrollbar appears
        // once the visible area is shorter than all three sections together.
        scroll.setMinSize(content.getSize().x, content.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        // The banner starts hidden, and apply runs last because it reads controls created by all
        // three section builders.
        setErrorVisible(false);
        apply();
    }

    private void buildNetworkSection(Composite parent) {
        final var section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder.builder().setSpacing(-1, 5).setPadding(0, 0, 0, 10).build());
        section.setLayoutData(builder().grab(true, false).build());

        buildNetworkHeader(section);

        final var body = new Composite(section, SWT.NONE);
        body.setLayout(GridLayoutBuilder.builder().setSpacing(-1, 0).setMargin(0, 0).build());
        body.setLayoutData(builder().grab(true, false).build());

        final var noticeComposite = new Composite(body, SWT.NONE);
        noticeComposite.setLayout(GridLayoutBuilder.builder().setMargin(5, 5).build());
        noticeComposite.setLayoutData(builder().grab(true, false).build());

        final var notificationPanel = new NotificationPanel(noticeComposite,
            "Please note that in some cases the HTTP proxy configuration will not enable " + AppInfo.getName() + "'s IntelliShell to connect through the given proxy, since the underlying MongoDB Shell does not support HTTP proxy connections.",
            NotificationStyle.WARNING);
        addEntry(notificationPanel::getTextAndLink);

        final var useProxyComposite = new Composite(body, SWT.NONE);
        useProxyComposite.setLayout(GridLayoutBuilder.builder().setSpacing(5, 0).setColumns(2).setMargin(5, 5).build());
        useProxyComposite.setLayoutData(builder().grab(true, false).build());

        addEntry(() -> {
            useProxyButton = new Button(useProxyComposite, SWT.CHECK);
            String key = "Use proxy server configuration";
            useProxyButton.setText(key);
            useProxyButton.setToolTipText("When checked, every connection the application establishes, will go through a proxy.");
            useProxyButton.setLayoutData(builder().setAlignment(SWT.FILL, SWT.CENTER).build());
            useProxyButton.addSelectionListener(new UseProxyListener(this));
            return new Pair<>(key, useProxyButton);
        });
        SwtUtils.setHelpText(useProxyComposite,
            "This setting represents the global default and can be further customized by editing the settings of individual connections.");

        final var proxyParamsComposite = new Composite(body, SWT.NONE);
        proxyParamsComposite.setLayout(GridLayoutBuilder.builder().setSpacing(5, 0).setColumns(2).setMargin(5, 5).build());
        proxyParamsComposite.setLayoutData(builder().grab(true, false).setIndent(20, 0).build());

        addEntry(() -> {
            final var key = "Protocol:";
            var l = new Label(proxyParamsComposite, SWT.NONE);
            l.setText(key);
            l.setLayoutData(builder().setAlignment(SWT.BEGINNING, SWT.CENTER).build());
            return new Pair<>(key, l);
        });

        proxyTypeCombo = (Combo) WidgetFactory2.COMBO.create(proxyParamsComposite);
        proxyTypeCombo.setLayoutData(builder().build());
        // The items are the protocols' display texts, which lets validate and saveSettingsCheck
        // map the combo text back with ProxyProtocol.fromText.
        String[] proxyTypes = new String[]{ProxyProtocol.HTTP.getText(), ProxyProtocol.SOCKS.getText()};
        proxyTypeCombo.setItems(proxyTypes);
        // Preselects the stored protocol by looking up its display text. Any other stored protocol
        // falls to clearSelection.
        switch (AppPreferences.getInstance().getProxyParameters().getProtocol()) {
            case HTTP:
                proxyTypeCombo.select(proxyTypeCombo.indexOf("HTTP"));
                break;
            case SOCKS:
                proxyTypeCombo.select(proxyTypeCombo.indexOf("SOCKS"));
                break;
            default:
                proxyTypeCombo.clearSelection();
        }

        var hostPortComposite = new Composite(body, SWT.NONE);
        hostPortComposite.setLayout(GridLayoutBuilder.builder().setSpacing(5, 0).setColumns(4).setMargin(5, 5).build());
        hostPortComposite.setLayoutData(builder().grab(true, false).setIndent(20, 0).build());
        addEntry(() -> {
            final var key = "Host name or address:";
            var l = new Label(hostPortComposite, SWT.NONE);
            l.setText(key);
            return new Pair<>(key, l);
        });
        hostText = (Text) WidgetFactory2.TEXT.create(hostPortComposite);
        hostText.setLayoutData(builder().grab(true, false).build());
        hostText.setText(AppPreferences.getInstance().getProxyParameters().getHost());
        addEntry(() -> {
            final var key = "Port:";
            var l = new Label(hostPortComposite, SWT.NONE);
            l.setText(key);
            return new Pair<>(key, l);
        });
        portText = (Text) WidgetFactory2.TEXT.create(hostPortComposite);
        // Digits-only input plus a five-character limit caps typed values at 99999. The 1–65535
        // range is enforced later by isPortValid, so for example 70000 can be typed but fails
        // validation.
        portText.addVerifyListener(new DigitsOnlyVerifyListener());
        portText.setLayoutData(builder().setSizeHint(51, -1).build());
        final int port = AppPreferences.getInstance().getProxyParameters().getPort();
        // Stored ports outside 1..65535 leave the field empty, including the 0 that
        // saveSettingsCheck stores while the proxy is off.
        if (0 < port && port <= 65535) {
            portText.setText(Integer.toString(port));
        }
        portText.setTextLimit(5);

        // Enables protocol, host and port from the stored flag; apply later sets them again from
        // the checkbox.
        setNetworkFieldsEnabled(AppPreferences.getInstance().isProxyEnabled());

        // Forces a deep relayout of the notice panel after the rows below it have been added.
        notificationPanel.layout(true, true);
    }

    private void buildNetworkHeader(Composite parent) {
        final var header = new Composite(parent, SWT.NONE);
        header.setLayout(GridLayoutBuilder.builder().setMargin(5, 5).build());
        header.setLayoutData(builder().grab(true, false).build());

        addEntry(() -> {
            final var authLabel = new Label(header, SWT.NONE);
            FontRegistry fontRegistry = JFaceResources.getFontRegistry();
            Font font = fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
            authLabel.setFont(font);
            final var key = "Proxy for network access";
            authLabel.setText(key);
            return new Pair<>(key, authLabel);
        });
    }

    private void buildStudioSection(Composite parent) {
        // Bottom padding for this section is 10 pixels on macOS and 15 elsewhere.
        int bottomMargin = Platform.isMac() ? 10 : 15;
        final var section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder.builder().setSpacing(0, 5).setPadding(0, 0, 0, bottomMargin).build());
        section.setLayoutData(builder().grab(true, false).build());

        var titleComposite = new Composite(section, SWT.NONE);
        titleComposite.setLayout(GridLayoutBuilder.builder().setMargin(5, 10).setSpacing(0, 15).build());
        titleComposite.setLayoutData(builder().grab(true, false).build());
        addEntry(() -> {
            final var key = "Proxy for Nimbus Workbench tools";
            var l = new Label(titleComposite, SWT.NONE);
            l.setText(key);
            l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            return new Pair<>(key, l);
        });

        var errorParent = new Composite(section, SWT.NONE);
        errorParent.setLayout(GridLayoutBuilder.builder().setMargin(5, 5).build());
        errorParent.setLayoutData(builder().grab(true, false).build());

        // Connectivity error banner with four columns: icon, message, View Details button and a
        // close icon. It is shown and hidden only through setErrorVisible, which relies on
        // errorLayoutData.
        errorComposite = new Composite(errorParent, SWT.NONE);
        errorLayoutData = builder().grab(true, false).setAlignment(SWT.LEFT, SWT.TOP).build();
        errorComposite.setLayout(GridLayoutBuilder.builder().setMarginHeight(10).setMargin(5, 5).setColumns(4).build());
        errorComposite.setLayoutData(errorLayoutData);

        var errorImageLabel = new Label(errorComposite, SWT.NONE);
        errorImageLabel.setImage(ImageRegistry.get(IconName.Error));

        var errorMessageParent = new Composite(errorComposite, SWT.NONE);
        errorMessageParent.setLayout(GridLayoutBuilder.builder().build());
        errorMessageParent.setLayoutData(builder().grab(true, false).setAlignment(SWT.FILL, SWT.CENTER).build());

        var messageText = new StyledText (errorMessageParent, SWT.WRAP);
        var message = "Connectivity failure. %1$s could not connnect.".formatted(AppInfo.getName());
        messageText.setText(message);
        messageText.setEditable(false);
        StyleRange styleRange = new StyleRange();
        styleRange.start = 0;
        // Bolds the first 21 characters, which is exactly "Connectivity failure." (12 + 1 + 8
        // characters), the lead-in of the message.
        styleRange.length = 21;
        styleRange.fontStyle = SWT.BOLD;
        messageText.setStyleRange(styleRange);
        messageText.setLayoutData(builder().grab(true, false).build());

        var viewDetailsButton = new Button(errorComposite, SWT.PUSH);
        viewDetailsButton.setText("View Details");
        viewDetailsButton.addSelectionListener(new ViewDetailsListener(this));

        var closeImage = new Label(errorComposite, SWT.PUSH);
        closeImage.setImage(ImageRegistry.get(IconName.ClosePanel));
        closeImage.addMouseListener(new CloseErrorListener(this));

        Color errorBackground = Theme.getColor("error-diagnostic-composite-background", new RGB(253, 231, 233));
        Color viewDetailsBackground = Theme.getColor("error-diagnostic-button-background", new RGB(159, 92, 92));
        Color errorBorder = Theme.getColor("warning-composite-foreground", new RGB(188, 188, 188));
        boolean isDark = ThemeSettings.current.isDark();
        // In a dark theme the banner composite and the message text are set to black. The icon,
        // message and close-icon backgrounds below are set to the error background in every theme.
        if (isDark) {
            errorComposite.setBackground(getComposite().getDisplay().getSystemColor(SWT.COLOR_BLACK));
            messageText.setForeground(getComposite().getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
        errorImageLabel.setBackground(errorBackground);
        messageText.setBackground(errorBackground);
        viewDetailsButton.setBackground(viewDetailsBackground);
        viewDetailsButton.setForeground(getComposite().getDisplay().getSystemColor(SWT.COLOR_WHITE));
        closeImage.setBackground(errorBackground);
        // The banner paints its own rounded box. The fill covers the whole client area, and the
        // border is drawn at size minus one so its right and bottom edges stay inside that area.
        // Both use 5-pixel corner arcs.
        errorComposite.addPaintListener(e -> {
            Point size = errorComposite.getSize();
            e.gc.setLineStyle(SWT.LINE_SOLID);
            e.gc.setForeground(errorBorder);
            e.gc.setBackground(errorBackground);
            e.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
            e.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
        });

        // This second label goes into titleComposite, so it sits under the bold heading and above
        // the error banner, which was added to the section later.
        addEntry(() -> {
            final var key = "Proxy for License Manager, AI Helper and Team Sharing access";
            var l = new Label(titleComposite, SWT.NONE);
            l.setText(key);
            return new Pair<>(key, l);
        });
        var proxyComposite = new Composite(section, SWT.NONE);
        // Three columns: the proxy choices with credentials, a separator, and the
        // direct-connection row.
        proxyComposite.setLayout(GridLayoutBuilder.builder().setSpacing(-1, 0).setMargin(0, 0).setColumns(3).build());
        proxyComposite.setLayoutData(builder().grab(true, false).build());

        var proxyParentComposite = new Composite(proxyComposite, SWT.NONE);
        // Three columns. The first row holds the "Use:" label and the two radio buttons. Each
        // later row starts with a spacer under "Use:" and a child spanning the other two columns,
        // so the credentials line up with the radio buttons.
        proxyParentComposite.setLayout(GridLayoutBuilder.builder().setSpacing(10, 5).setMargin(5, 0).setPadding(0, 0, 5, 0)
            .setColumns(3).build());
        proxyParentComposite.setLayoutData(builder().grab(false, false).build());

        (new Label(proxyParentComposite, SWT.NONE)).setText("Use:");

        addEntry(() -> {
            String key = "Network access proxy config.";
            this.networkProxyButton = createRadioButton(proxyParentComposite, key);
            return new Pair<>(key, networkProxyButton);
        });
        addEntry(() -> {
            String key = "System proxy config.";
            this.systemProxyButton = createRadioButton(proxyParentComposite, key);
            return new Pair<>(key, systemProxyButton);
        });
        buildSpacer(proxyParentComposite);

        var optionalAuthCredentialComposite = new Composite(proxyParentComposite, SWT.NONE);
        optionalAuthCredentialComposite.setLayout(
            GridLayoutBuilder.builder().setSpacing(5, 0).setColumns(2).setMargin(5, 0).setPadding(0, 0, 10, 0).build());
        optionalAuthCredentialComposite.setLayoutData(builder().grab(true, false).setSpan(2, 1).build());

        addEntry(() -> {
            final var key = "Basic auth credentials:";
            var l = new Label(optionalAuthCredentialComposite, SWT.NONE);
            l.setText(key);
            l.setLayoutData(builder().grab(false, false).setAlignment(SWT.LEFT, SWT.CENTER).build());
            return new Pair<>(key, l);
        });
        SwtUtils.setHelpText(optionalAuthCredentialComposite,
            "Introduce your credentials here if your proxy uses Basic authentication.\n\nLeave this blank if your proxy doesn't require authentication, or uses an authentication method other than Basic, such as NTLM.");

        buildSpacer(proxyParentComposite);
        var authCredentialComposite = new Composite(proxyParentComposite, SWT.NONE);
        authCredentialComposite.setLayout(GridLayoutBuilder.builder().setSpacing(5, 5).setMargin(5, 0).setPadding(0, 0, 5, 0)
            .setColumns(2).build());
        // A zero width hint keeps the preferred width of the credential fields from widening the
        // column; the composite gets its width only by grabbing spare space.
        authCredentialComposite.setLayoutData(builder().grab(true, false).setSizeHint(0, -1).setSpan(2, 1).build());
        addEntry(() -> {
            final var key = "Username:";
            var l = new Label(authCredentialComposite, SWT.NONE);
            l.setText(key);
            return new Pair<>(key, l);
        });
        usernameText = (Text) WidgetFactory2.TEXT.create(authCredentialComposite);
        usernameText.setLayoutData(builder().grab(true, false).setAlignment(SWT.FILL, SWT.FILL).build());
        usernameText.setText(AppPreferences.getInstance().getProxySettings().getUsername());

        addEntry(() -> {
            final var key = "Password:";
            var l = new Label(authCredentialComposite, SWT.NONE);
            l.setText(key);
            return new Pair<>(key, l);
        });

        // The password is taken from the stored char array and passed to setTextChars without
        // building a String here. A null array leaves the field empty.
        passwordText = (Text) WidgetFactory2.PASSWORD_TEXT.create(authCredentialComposite);
        passwordText.setLayoutData(builder().grab(true, false).setAlignment(SWT.FILL, SWT.FILL).build());
        AppPreferences.getInstance().getProxySettings().getPassword().useCharArray((Consumer<char[]>) pwd -> {
            if (pwd != null) {
                passwordText.setTextChars(pwd);
            } else {
                passwordText.setText("");
            }
        });

        var testConnectivityButton = new Button(authCredentialComposite, SWT.WRAP);
        testConnectivityButton.setText("Test connectivity");
        testConnectivityButton.setLayoutData(
            builder().setAlignment(SWT.RIGHT, SWT.FILL).grab(true, false).setSpan(2, 0).build());
        testConnectivityButton.addSelectionListener(new InvokeActionListener(this));
        createSeparator(proxyComposite);
        var directComposite = new Composite(proxyComposite, SWT.NONE);
        directComposite.setLayout(GridLayoutBuilder.builder().setSpacing(-1, 5).setMargin(5, 5).build());
        directComposite.setLayoutData(builder().grab(true, false).build());

        // Choosing the row calls selectProxyMode with the row itself. It starts unchecked, and
        // apply decides the actual mode from preferences.
        addEntry(() -> {
            directRadio = new SelectableRow(directComposite, "Direct connection",
                "Nimbus Workbench will connect directly, bypassing any configured system proxy", () -> selectProxyMode(directRadio));
            directRadio.setChecked(false);
            return directRadio.toPair();
        });
        var bottomSpacer = new Composite(section, SWT.NONE);
        bottomSpacer.setLayout(GridLayoutBuilder.builder().setSpacing(5, 0).setMargin(5, 0).build());
        bottomSpacer.setLayoutData(builder().grab(true, false).build());
    }

    /**
     * Radio buttons start unselected, and apply selects one through selectProxyMode once all the
     * controls exist.
     */
    private Button createRadioButton(Composite parent, String text) {
        var button = new Button(parent, SWT.RADIO);
        button.setText(text);
        button.setLayoutData(builder().build());
        button.setSelection(false);
        button.addSelectionListener(new ToggleButtonListener(this, button));
        return button;
    }

    private void buildSsoSection(Composite parent) {
        final var section = new Composite(parent, SWT.NONE);
        section.setLayout(GridLayoutBuilder.builder().setSpacing(-1, 5).build());
        section.setLayoutData(builder().grab(true, true).build());

        var titleComposite = new Composite(section, SWT.NONE);
        titleComposite.setLayout(GridLayoutBuilder.builder().setMargin(5, 5).build());
        titleComposite.setLayoutData(builder().grab(true, false).build());

        addEntry(() -> {
            final var authLabel = new Label(titleComposite, SWT.NONE);
            FontRegistry fontRegistry = JFaceResources.getFontRegistry();
            Font font = fontRegistry.getBold(JFaceResources.DEFAULT_FONT);
            authLabel.setFont(font);
            final var key = "Single sign on";
            authLabel.setText(key);
            return new Pair<>(key, authLabel);
        });

        final var body = new Composite(section, SWT.NONE);
        body.setLayout(GridLayoutBuilder.builder().setSpacing(-1, 0).setMargin(0, 0).build());
        body.setLayoutData(builder().grab(true, true).build());

        final var ssoComposite = new Composite(body, SWT.NONE);
        ssoComposite.setLayout(GridLayoutBuilder.builder().setSpacing(5, 0).setColumns(2).setMargin(5, 5).build());
        ssoComposite.setLayoutData(builder().grab(true, false).build());

        addEntry(() -> {
            final var key = "Use enterprise identity provider";
            ssoButton = new Button(ssoComposite, SWT.CHECK);
            ssoButton.setText(key);
            ssoButton.addSelectionListener(new OptionSelectionListener(this));
            return new Pair<>(key, ssoButton);
        });

        // Extra bottom padding below the domain row: 40 pixels on macOS and 60 elsewhere.
        int domainBottomMargin = Platform.isMac() ? 40 : 60;
        final var domainComposite = new Composite(body, SWT.NONE);
        domainComposite.setLayout(GridLayoutBuilder.builder().setSpacing(5, 5).setMargin(5, 0)
            .setPadding(0, 0, 5, domainBottomMargin).setColumns(2).build());
        domainComposite.setLayoutData(builder().grab(true, false).build());

        addEntry(() -> {
            final var key = "Domain:";
            var l = new Label(domainComposite, SWT.NONE);
            l.setText(key);
            return new Pair<>(key, l);
        });
        domainText = (Text) WidgetFactory2.TEXT.create(domainComposite);
        domainText.setLayoutData(builder().grab(true, false).setAlignment(SWT.FILL, SWT.FILL).build());
        String domain = AppPreferences.getInstance().getSsoDomain();
        // A null stored domain leaves the field empty.
        if (domain != null) {
            domainText.setText(domain);
        }
        domainText.setEnabled(false); // will be enabled with SSO option

        checkValidityButton = new Button(domainComposite, SWT.WRAP);
        checkValidityButton.setLayoutData(builder().setAlignment(SWT.RIGHT, SWT.FILL).grab(true, false).setSpan(2, 0).build());
        checkValidityButton.setText("Check validity");
        checkValidityButton.addSelectionListener(new CheckValidityListener(this));
    }

    /**
     * The domain field and the Check validity button follow the SSO checkbox. apply calls this
     * after setting the checkbox from preferences.
     */
    final void updateSsoFieldsEnabled() {
        final boolean ssoEnabled = ssoButton.getSelection();
        domainText.setEnabled(ssoEnabled);
        checkValidityButton.setEnabled(ssoEnabled);
    }

    /**
     * Writes the current form into a copy of the preferences, so the stored settings are not
     * changed by a check. If validation fails, the error title and description are shown and
     * nothing is submitted. Otherwise a LicenseClient built from the copy's proxy configuration
     * checks the copy's SSO domain on a background task while a modal progress dialog is open.
     */
    final void checkSsoSetting() {
        AppPreferences copy = AppPreferences.getInstance().copy();
        MenuEntry invalidTab = saveSettingsCheck(copy);
        if (invalidTab != null) {
            DialogUtils.showError(composite.getShell(), invalidTab.title, invalidTab.description);
            return;
        }

        // Progress dialog with a single Cancel button and no default button; it is opened only
        // after the callbacks are registered.
        Dialog dlg = new MessageDialogWithContent(composite.getShell(), "Check SSO setting", null,
            "Checking SSO setting...", MessageDialog.NONE, new String[]{"Cancel"}, -1);

        ListenableFuture<Void> future =
            ComponentDescriptor.submit(() -> {
                LicenseClient client = new LicenseClient(ProxyConfigs.from(copy));
                // The second argument, 30000, is the timeout handed to the license client.
                client.checkSso(copy.getSsoDomain(), 30000);
                return null;
            }, "Check SSO setting");

        // Shared between the UI thread and the callbacks. It is true only while dlg.open() has not
        // returned, so a callback that finds it false knows the dialog was already closed, for
        // example by Cancel, and skips the result message.
        AtomicReference<Boolean> opened = new AtomicReference<>(false);
        ComponentDescriptor.whenDone(future,
            (Consumer<Void>) v -> SwtUtils.runOnUiThread(composite, () -> {
                boolean isOpened = opened.get();
                dlg.close();
                if (isOpened) {
                    DialogUtils.showInfo(composite.getShell(), "Check SSO setting", "Check successful");
                }
            }),
            (Consumer<Throwable>) e -> {
                // Failures are logged before the UI hop, so they are recorded even when the dialog
                // was already dismissed and no error is shown.
                Logger.error(e);
                SwtUtils.runOnUiThread(composite, () -> {
                    boolean isOpened = opened.get();
                    dlg.close();
                    if (isOpened) {
                        DialogUtils.showError(composite.getShell(), "Check failed", e);
                    }
                });
            });
        // The flag must be set before open(), which blocks while the modal dialog shows. It is
        // cleared after open() returns so that late callbacks stay silent.
        opened.set(true);
        dlg.open();
        opened.set(false);
    }

    /**
     * Empty cell that grabs horizontal space; it fills the first column under "Use:" so the
     * credential rows start under the radio buttons.
     */
    private void buildSpacer(Composite parent) {
        var composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutBuilder.builder().build());
        composite.setLayoutData(builder().grab(true, false).build());
    }

    /**
     * Only protocol, host and port follow the Use proxy checkbox; the credentials are handled
     * separately by updateCredentialsEnabled.
     */
    final void setNetworkFieldsEnabled(boolean enabled) {
        proxyTypeCombo.setEnabled(enabled);
        hostText.setEnabled(enabled);
        portText.setEnabled(enabled);
    }

    /**
     * Credentials are editable unless the direct connection is chosen. The method does nothing
     * once any of the three widgets is disposed, so calls that arrive after disposal do not touch
     * dead widgets.
     */
    private void updateCredentialsEnabled() {
        if (isCredentialsLocked()) {
            return;
        }
        boolean enabled = !directRadio.isChecked();
        usernameText.setEnabled(enabled);
        passwordText.setEnabled(enabled);
    }

    private boolean isCredentialsLocked() {
        return directRadio.isDisposed() || SwtUtils.isWidgetDisposed(usernameText) || SwtUtils.isWidgetDisposed(passwordText);
    }

    /**
     * Follows the same copy, validate, background-task and opened-flag pattern as checkSsoSetting,
     * but checks License Manager connectivity. A failure also records the message and shows the
     * error banner; a success hides the banner.
     */
    final void testConnectivity() {
        AppPreferences copy = AppPreferences.getInstance().copy();
        MenuEntry invalidTab = saveSettingsCheck(copy);
        if (invalidTab != null) {
            DialogUtils.showError(composite.getShell(), invalidTab.title, invalidTab.description);
            return;
        }

        Dialog dlg = new MessageDialogWithContent(composite.getShell(), "Test connectivity", null,
            "Testing connectivity...", MessageDialog.NONE, new String[]{"Cancel"}, -1);

        ListenableFuture<Void> future =
            ComponentDescriptor.submit(() -> {
                LicenseClient client = new LicenseClient(ProxyConfigs.from(copy));
                client.checkConnectivity(30000);
                return null;
            }, "License Manager connectivity check");

        AtomicReference<Boolean> opened = new AtomicReference<>(false);
        ComponentDescriptor.whenDone(future,
            (Consumer<Void>) v -> SwtUtils.runOnUiThread(composite, () -> {
                boolean isOpened = opened.get();
                dlg.close();
                if (isOpened) {
                    // Hiding the banner is queued as a further UI runnable after the success
                    // dialog is set up, and it runs only when the progress dialog was still open.
                    SwtUtils.runOnUiThread(composite, () -> setErrorVisible(false));
                    DialogUtils.showInfo(composite.getShell(), "Test connectivity", "Connection successful");
                }
            }),
            (Consumer<Throwable>) e -> {
                Logger.error(e);
                // The message is computed on the callback's thread before the UI runnables are
                // queued, so showDetails and the banner's details find it already set. The banner
                // is shown even if the progress dialog was cancelled.
                lastErrorMessage = ExceptionMessages.messageFor("", e);
                SwtUtils.runOnUiThread(composite, () -> setErrorVisible(true));
                SwtUtils.runOnUiThread(composite, () -> {
                    boolean isOpened = opened.get();
                    dlg.close();
                    if (isOpened) {
                        // The copy is passed so the details dialog describes the settings that
                        // were actually tested, not the stored ones.
                        showDetails(copy);
                    }
                });
            });
        opened.set(true);
        dlg.open();
        opened.set(false);
    }

    /**
     * The port must parse to an integer from 1 to 65535. An unparsable value gives null and fails.
     */
    private boolean isPortValid() {
        Integer port = SwtUtils.parseIntValue(portText);
        return port != null && port > 0 && port < 65536;
    }

    /**
     * Returns the first problem found as a "Network" entry with a message and a focus action, or
     * null. All checks are skipped when the proxy is off, so an empty host or port then passes.
     */
    @Override
    public MenuEntry validate() {
        boolean proxyEnabled = useProxyButton.getSelection();
        ProxyProtocol protocol = ProxyProtocol.fromText(proxyTypeCombo.getText());
        // Trimmed first, so a host of only spaces counts as empty.
        String host = hostText.getText().trim();
        String port = portText.getText().trim();
        if (proxyEnabled) {
            if (host.isEmpty()) {
                // The checks run in order: host empty, port empty, protocol NONE, port out of
                // range. Host "proxy" with port "0" and HTTP passes the first three and is
                // reported as "Please specify a valid port number."
                return new MenuEntry("Network", "Please specify a host name or address.", () -> {
                    hostText.setFocus();
                });
            }
            if (port.isEmpty()) {
                return new MenuEntry("Network", "Please specify a port number.", () -> {
                    portText.setFocus();
                });
            }
            if (protocol == ProxyProtocol.NONE) {
                return new MenuEntry("Network", "Please specify a protocol.", () -> {
                    proxyTypeCombo.setFocus();
                });
            }
            if (!isPortValid()) {
                return new MenuEntry("Network", "Please specify a valid port number.", () -> {
                    portText.setFocus();
                });
            }
        }

        return null;
    }

    @Override
    public void save() {
        saveSettingsCheck(AppPreferences.getInstance());
    }

    /**
     * Validation comes first, and a failing entry is returned without writing anything to prefs.
     * After that, every field is written and null is returned. save ignores the return value,
     * while the two test methods show it as an error.
     */
    final MenuEntry saveSettingsCheck(AppPreferences prefs) {
        MenuEntry invalidTab = validate();
        if (invalidTab != null) {
            return invalidTab;
        }

        boolean proxyEnabled = useProxyButton.getSelection();
        ProxyProtocol protocol = ProxyProtocol.fromText(proxyTypeCombo.getText());
        String host = hostText.getText().trim();
        String port = portText.getText().trim();
        // parseInt cannot fail here: with the proxy enabled, validate has already confirmed the
        // port is 1–65535. With the proxy disabled, 0 is stored while protocol and host are still
        // saved.
        int portNumber = proxyEnabled ? Integer.parseInt(port) : 0;

        boolean isSso = ssoButton.getSelection();
        String domain = domainText.getText().trim();
        prefs.setSsoEnabled(isSso);
        prefs.setSsoDomain(domain);

        prefs.setProxyEnabled(proxyEnabled);
        prefs.setProxyParameters(new ProxyParameters(protocol, host, portNumber));

        // The network-proxy radio is stored inverted, as a disabled flag.
        prefs.setNetworkProxyDisabled(!networkProxyButton.getSelection());

        // Only the direct and system choices set a mode. When the network radio is chosen, neither
        // branch runs and the mode already in prefs is left as it is.
        if (directRadio.isChecked()) {
            prefs.getProxySettings().setMode(ProxyMode.NO_PROXY);
        }

        if (systemProxyButton.getSelection()) {
            prefs.getProxySettings().setMode(ProxyMode.SYSTEM);
        }

        // Choosing a direct connection stores an empty username and an empty password and ignores
        // what is typed in the fields.
        if (directRadio.isChecked()) {
            prefs.getProxySettings().setUsername("");
            prefs.getProxySettings().setPassword(new ProtectedPassword("".toCharArray()));
        } else {
            prefs.getProxySettings().setUsername(usernameText.getText());
            prefs.getProxySettings().setPassword(new ProtectedPassword(passwordText.getTextChars()));
        }
        return null;
    }

    /**
     * Clears all three choices and then selects the one identical to widget, so at most one is
     * ever selected. An unrecognised object leaves none selected. Credential enablement is then
     * refreshed.
     */
    final void selectProxyMode(Object widget) {
        networkProxyButton.setSelection(false);
        systemProxyButton.setSelection(false);
        directRadio.setChecked(false);
        if (widget == networkProxyButton) {
            networkProxyButton.setSelection(true);
        } else if (widget == systemProxyButton) {
            systemProxyButton.setSelection(true);
        } else if (widget == directRadio) {
            directRadio.setChecked(true);
        }
        updateCredentialsEnabled();
    }

    /**
     * Reloads only the Use proxy checkbox, the mode choice and the SSO checkbox from the stored
     * preferences. Protocol, host, port, credentials and domain are set only while the controls
     * are built.
     */
    @Override
    protected void apply() {
        useProxyButton.setSelection(AppPreferences.getInstance().isProxyEnabled());
        setNetworkFieldsEnabled(useProxyButton.getSelection());

        // With no stored mode the network proxy is selected. A stored mode other than NO_PROXY or
        // SYSTEM leaves the radio choice as it was.
        if (AppPreferences.getInstance().isProxyModeSet()) {
            switch (AppPreferences.getInstance().getProxySettings().getMode()) {
                case NO_PROXY:
                    selectProxyMode(directRadio);
                    break;
                case SYSTEM:
                    selectProxyMode(systemProxyButton);
                    break;
            }
        } else {
            selectProxyMode(networkProxyButton);
        }
        updateCredentialsEnabled();

        ssoButton.setSelection(AppPreferences.getInstance().isSsoEnabled());
        updateSsoFieldsEnabled();
    }

    /**
     * Re-reads the stored preferences into the controls through apply; nothing is written to the
     * preferences.
     */
    @Override
    public void resetToDefaults() {
        apply();
    }

    /**
     * exclude makes GridLayout reserve no space for the hidden banner, so the rows below move up
     * instead of leaving a gap.
     */
    final void setErrorVisible(boolean visible) {
        errorLayoutData.exclude = !visible;
        errorComposite.setVisible(visible);
        // Packs three ancestor levels in turn: the banner's parent, the section, and the scrolled
        // content, so the new size propagates upward.
        errorComposite.getParent().pack();
        errorComposite.getParent().getParent().pack();
        errorComposite.getParent().getParent().getParent().pack();
    }

    /**
     * Opens the failure dialog with the message recorded by the last failed connectivity test and
     * the preferences copy that was tested.
     */
    final void showDetails(AppPreferences copy) {
        new ConnectivityFailureDialog(getComposite().getShell(), lastErrorMessage, copy).open();
    }
}
