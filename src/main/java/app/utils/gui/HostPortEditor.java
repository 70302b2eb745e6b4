/*
 * Edits a ServerDescription as a host field and a port field laid out in one row. activate copies
 * the bound value into the fields. refreshEditor parses and validates them, then stores a new
 * ServerDescription or throws a RuntimeException with the reason. addSubmitListener attaches the
 * submit action to key listeners on both fields.
 */
package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.FieldBinding;
import app.utils.connman.model.ServerDescription;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

public class HostPortEditor extends LabeledControl implements SubmittableEditor {

    private Text hostField;
    private Text portField;

    public HostPortEditor(Composite parent, FieldBinding registerField, Supplier supplier) {
        super(parent, registerField, supplier);
    }

    @Override
    protected void createControl(Composite parent) {
        // The three columns hold the host field, the " Port: " label and the port field, in that
        // order.
        final Composite parentRow = new Composite(parent, SWT.NONE);
        parentRow.setLayout(GridLayoutBuilder.builder().columns(3).build());
        parentRow.setLayoutData(GridDataBuilder.filled().grab(true, false).build());

        hostField = (Text) WidgetFactory2.TEXT.create(parentRow);
        hostField.setLayoutData(GridDataBuilder.filled().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final Label colonLabel = new Label(parentRow, SWT.NONE);
        colonLabel.setText(" Port: ");
        colonLabel.setLayoutData(GridDataBuilder.filled().align(SWT.FILL, SWT.CENTER).build());

        portField = (Text) WidgetFactory2.TEXT.create(parentRow);
        portField.setLayoutData(GridDataBuilder.filled().align(SWT.FILL, SWT.CENTER).hint(50, SWT.DEFAULT).build());
        // Five characters are enough for the largest port, 65535.
        portField.setTextLimit(5);
    }

    @Override
    public void activate() {
        // A null value leaves both fields as they are. A port of 0 is shown as an empty field,
        // matching what refreshEditor stores when both fields are cleared.
        final ServerDescription value = (ServerDescription) this.get();
        if (value != null) {
            this.hostField.setText(value.getHost());
            final int port = value.getPort();
            this.portField.setText(port == 0 ? "" : Integer.toString(port));
        }
    }

    @Override
    public void refreshEditor() {
        final String host = hostField.getText().trim();
        final String port = portField.getText().trim();

        // Both fields empty is the cleared state, stored as host "" and port 0.
        if (host.isEmpty() && port.isEmpty()) {
            setValue(new ServerDescription("", 0));
            return;
        }

        // A host without a port is rejected, but a port without a host passes and stores an empty
        // host.
        if (port.isEmpty()) throw new RuntimeException("Port number is not specified");

        int portNumber;
        try {
            portNumber = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            throw new RuntimeException("Invalid port number: " + port, e);
        }

        // parseInt accepts a sign, so "-1" parses and is rejected here, as is "70000". "8080"
        // stores port 8080.
        if (portNumber < 0 || portNumber > 65535) throw new RuntimeException("Invalid port number: " + port);

        setValue(new ServerDescription(host, portNumber));
    }

    public Text getHostField() {
        return hostField;
    }

    public Text getPortField() {
        return portField;
    }

    public String getHost() { return hostField.getText().trim(); }
    public String getPort() { return portField.getText().trim(); }

    /**
     * The same submit action is handed to one key listener on each field.
     */
    @Override
    public void addSubmitListener(Runnable add) {
        this.portField.addKeyListener(new PortEnterListener(this, add));
        this.hostField.addKeyListener(new HostEnterListener(this, add));
    }
}
