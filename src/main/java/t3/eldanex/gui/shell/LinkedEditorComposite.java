/*
 * Composite whose upper area stacks two alternatives, a clickable link and a data-selector panel
 * with connection details, and shows one at a time through a StackLayout. setLinkAction and
 * showConnection fill one alternative and force it to the top, while showLinkPanel switches back
 * to the link only when needed. The link's click handler reads linkAction, which setLinkAction
 * assigns.
 */
package t3.eldanex.gui.shell;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import app.eldanex.gui.CollectionNodeType;
import app.eldanex.gui.DataSelectors;
import app.utils.connman.OpenConnection;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

class LinkedEditorComposite extends Composite {
  private final Composite stackHost;
  private final StackLayout stackLayout;
  private final Composite linkHost;
  private final DataSelectors innerPanel;
  private final Link link;
  /**
   * Receives the clicked link text; it is null until setLinkAction runs, and the click listener
   * skips the call while it is null.
   */
  Consumer linkAction;

  public LinkedEditorComposite(Composite parent, int style, String initialName) {
    super(parent, style);
    setLayout(GridLayoutBuilder.create().margins(8, 5).build());

    stackLayout = new StackLayout();
    stackHost = new Composite(this, SWT.NONE);
    stackHost.setLayout(stackLayout);
    stackHost.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    linkHost = new Composite(stackHost, SWT.NONE);
    linkHost.setLayout(GridLayoutBuilder.create().build());
    linkHost.setLayoutData(GridDataBuilder.createHorizontal().grab(true, false).build());

    link = new Link(linkHost, SWT.NONE);

    link.setText("");
    link.setLayoutData (GridDataBuilder.createHorizontal().grab(true, false).build());
    link.addSelectionListener(new LinkActionSelectionListener(this));

    // Built with no connection; showConnection or updateConnection supply one later.
    innerPanel = DataSelectors.create(stackHost, null, initialName, null, CollectionNodeType.COLLECTION, Optional.empty());
  }

  public DataSelectors getInnerPanel() {
    return innerPanel;
  }

  /**
   * Forces the layout even when the link is already on top, since the new label can change its
   * size.
   */
  public void setLinkAction(String label, Consumer action) {
    linkAction = action;
    link.setText(label);
    showControl(linkHost, true);
  }

  /**
   * Brings linkHost to the top, skipping the layout if it is already there.
   */
  public void showLinkPanel() {
    showControl(linkHost, false);
  }

  public void showConnection(
      String connectionName,
      String serverName,
      String secondaryName,
      String info,
      OpenConnection connection) {

    innerPanel.setConnection(connection);
    innerPanel.setLabel(connectionName, 44);
    innerPanel.setSubtitle(serverName);
    innerPanel.setDetail(secondaryName);
    innerPanel.setFooter(info);
    // Lays out the inner panel with its new texts before it is raised.
    innerPanel.layout(true, true);

    showControl(innerPanel, true);
  }

  // Brings the control to the top of the stack; unless forced, skips it when already on top
  private void showControl(Control control, boolean force) {
    if (!force && stackLayout.topControl == control) return;
    {
      // Redraw is switched off during the relayout so the swap shows as one repaint, and finally
      // turns it back on even if the layout throws.
      setRedraw(false);
      try {
        stackLayout.topControl = control;
        stackHost.layout (true, true);
        layout (true, true);
      } finally {
        setRedraw (true);
      }
    }
  }

  public void updateConnection(OpenConnection connection) {
    innerPanel.setConnection(connection);
    innerPanel.refresh();
  }
}
