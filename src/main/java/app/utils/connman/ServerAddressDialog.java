/*
 * Host and port entry dialog. The caller may set a starting address, which defaults to an empty
 * host and port 27017, and initializeValues copies it into the two fields. okPressed parses both
 * fields through ServerDescription and closes the dialog only when both parse. It then stores a
 * new address for getAddress to return.
 */
package app.utils.connman;

import inet.ipaddr.HostName;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.model.ServerDescription;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory2;

/**
 * Shows a dialog for entering host/port. No lookup is performed.
 */
public class ServerAddressDialog extends BaseDialog
{
  protected ServerAddressDialog(Shell shell)
  {
    super(shell);
  }

  // Address that is set by the class user
  private ServerDescription address = new ServerDescription("", 27017);

  private Text                hostField;
  private Text                portField;

  /**
   * The value is read only when initializeValues fills the fields; okPressed later replaces it
   * with the parsed input.
   */
  public void setAddress(ServerDescription address)
  {
    this.address = address;
  }

  @Override
  protected void okPressed()
  {
    String host = hostField.getText();
    HostName hostName = ServerDescription.parseHostName(host);
    // An unparseable host shows an error and returns before super.okPressed, so the dialog stays
    // open for correction.
    if (hostName == null)
    {
      DialogUtils.showError(getShell(), "Error", "Invalid host name or IP address: '" + host + "'");
      return;
    }

    String portText = portField.getText();
    Integer port = ServerDescription.parsePort(portText);
    // A port that fails to parse likewise keeps the dialog open.
    if (port == null)
    {
      DialogUtils.showError(getShell(), "Error", "Invalid port number: '" + portText + "'. Please enter a number in valid port range [0-65535]");
      return;
    }

    // The host is taken from the parsed HostName rather than from the raw field text.
    address = new ServerDescription(hostName.getHost(), port);

    super.okPressed();
  }

  public ServerDescription getAddress()
  {
    return address;
  }

  @Override
  protected Control createDialogArea(Composite parent)
  {
    var composite = (Composite) super.createDialogArea(parent);
    composite.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, true).minimumSize(400, 0).build());
    // The four columns hold the server label, host field, port label and port field on one row;
    // the help text and separator span all four.
    composite.setLayout(GridLayoutBuilder.create().numColumns(4).makeColumnsEqualWidth(false).spacing(10, 5).margins(10, 10).padding(0, 0, 10, 0).build());

    Label help = new Label(composite, SWT.NONE);
    help.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.TOP).span(4, 1).grab(true, false).build());
    help.setText("Enter the host name or IP address and the port:");

    Label divider = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
    divider.setLayoutData(GridDataBuilder.createHorizontal().span(4, 1).grab(true, false).indent(0, 5).build());

    // Host name/IP address
    Label uriLabel = new Label(composite, SWT.NONE);
    uriLabel.setText("Server:");
    hostField = (Text) WidgetFactory2.TEXT.create(composite);
    hostField.setLayoutData(GridDataBuilder.create().alignment(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
    
    Label portLabel = new Label(composite, SWT.NONE);
    portLabel.setText("Port:");
    portField = (Text) WidgetFactory2.TEXT.create(composite);
    // The port field keeps a 50-pixel width hint, while the host field grabs the remaining width.
    portField.setLayoutData(GridDataBuilder.create().alignment(SWT.LEFT, SWT.CENTER).hint(50, -1).span(1, 1).grab(false, false).build());

    return composite;
  }

  @Override
  protected void initializeValues()
  {
    hostField.setText(address.getFormattedHost());
    // Appending an empty string turns the int port into its decimal text.
    portField.setText(address.getPort() + "");
  }
}
