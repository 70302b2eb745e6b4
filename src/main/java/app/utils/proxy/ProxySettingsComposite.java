/*
 * SWT panel for editing a connection's proxy, with a type combo, a protocol combo and an address
 * editor that writes host and port into the shared ServerDescription held in parameters. setProxy
 * loads a ConnectionProxyParameters into the widgets, and getProxy builds one back through
 * ConnectionProxyParameters.create. The protocol and address rows are shown only while the type is
 * CUSTOM. getProxy does not check the address; validateAddress is the method that rejects a
 * missing one.
 */
package app.utils.proxy;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.FieldBinding;
import app.utils.connman.model.ServerDescription;
import app.utils.gui.AddressEditorFactory;
import app.utils.gui.EnumComboBox;
import app.utils.gui.LabeledControl;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class ProxySettingsComposite extends Composite {
    /**
     * Holds the host and port edited by addressEditor; setProxy fills it and getProxy reads it.
     */
    ServerDescription parameters = new ServerDescription();
    private final AddressEditorFactory addressEditorFactory = new AddressEditorFactory();
    /**
     * The setter copies only host and port from the edited value into parameters. The getter
     * ignores its target and returns parameters, so the editor always reads and writes this one
     * object.
     */
    private FieldBinding addressBinding = new FieldBinding(ServerDescription.class,
            (BiConsumer<ServerDescription, ServerDescription>) (target, value) -> {
        parameters.setHost(value.getHost());
        parameters.setPort(value.getPort());
    }, (Function<ServerDescription, ServerDescription>) target -> parameters, "Proxy Address:");
    private Label typeLabel;
    private EnumComboBox typeCombo;
    private Label protocolLabel;
    private EnumComboBox protocolCombo;
    private LabeledControl addressEditor;

    public ProxySettingsComposite(Composite parent) {
        super(parent, SWT.NONE);
        this.setLayout(GridLayoutBuilder.create().build());
        buildLayout(this);
    }

    private void buildLayout(Composite parent) {
        var container = new Composite(parent, SWT.NONE);
        container.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        container.setLayout(GridLayoutBuilder
                .builder()
                .numColumns(2)
                .makeColumnsEqualWidth(false)
                .margins(10, 10)
                .spacing(10, 5)
                .insets(0, 0, 10, 0)
                .build());

        typeLabel = new Label(container, 0);
        typeLabel.setText("Proxy type:");
        typeLabel.setLayoutData(GridDataBuilder.create().fill(false, false).span(0, 2).build());
        // Changing the type calls updateVisibility, which shows or hides the protocol and address
        // rows.
        typeCombo = EnumComboBox.create(container, ProxyType.class, null, (Function<ProxyType, String>) ProxyType::getDescription);
        typeCombo.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        typeCombo.setOnChange((Consumer<ProxyType>) this::updateVisibility);

        protocolLabel = new Label(container, 0);
        protocolLabel.setLayoutData(GridDataBuilder.create().fill(false, false).span(0, 2).build());
        protocolLabel.setText("Proxy protocol:");
        protocolCombo = EnumComboBox.create(container, ProxyProtocol.class, null, (Function<ProxyProtocol, String>) ProxyProtocol::getText);
        protocolCombo.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        addressEditor = addressEditorFactory.create(container, addressBinding, () -> parameters);
    }

    public void setProxy(ConnectionProxyParameters proxy) {
        typeCombo.setSelection(proxy.getProxyType());
        // This fallback means a proxy saved with NONE comes back from getProxy with HTTP if the
        // user switches to CUSTOM.
        var protocol = proxy.getProtocol();
        // the protocol selector has no "none" entry, fall back to HTTP
        if (protocol == ProxyProtocol.NONE) {
            protocol = ProxyProtocol.HTTP;
        }

        protocolCombo.setSelection(protocol);
        // Host and port go into parameters before addressEditor.activate, so the editor is
        // activated with the loaded address. Visibility is then set from the selected type.
        parameters.setHost(proxy.getHost());
        parameters.setPort(proxy.getPort());
        addressEditor.activate();
        updateVisibility((ProxyType) typeCombo.getSelection());
    }

    public ConnectionProxyParameters getProxy() {
        // For DEFAULT or NONE, create drops the protocol and address, so whatever the hidden
        // widgets hold is discarded.
        return ConnectionProxyParameters.create(
                (ProxyType) typeCombo.getSelection(),
                (ProxyProtocol) protocolCombo.getSelection(),
                parameters.getHost(),
                parameters.getPort());
    }

    public void validateAddress() {
        // Only CUSTOM needs an address. After refreshEditor, a blank or whitespace-only host or
        // port 0 throws RuntimeException; for example, host "  " with port 8080 fails. A null host
        // throws NullPointerException from trim.
        if (typeCombo.getSelection() == ProxyType.CUSTOM) {
            addressEditor.refreshEditor();

            if (parameters.getHost().trim().isEmpty() || parameters.getPort() == 0) {
                throw new RuntimeException("Proxy address is not specified");
            }
        }
    }

    private void updateVisibility(ProxyType type) {
        // The rows are hidden for DEFAULT, NONE and a null type, because getProxy ignores protocol
        // and address unless the type is CUSTOM.
        var visible = type == ProxyType.CUSTOM;
        protocolCombo.setVisible(visible);
        protocolLabel.setVisible(visible);
        addressEditor.setVisible(visible);
    }
}
