/*
 * Shows the state of a database connection as a strip that uses a StackLayout to swap between a
 * connect link and a row of user, server and optional database labels with a disconnect link. Link
 * clicks go to TreeActions through small listener objects. showConnection and showDisconnected
 * only fill labels, switch the visible pane and relay out. A one-space probe label takes the
 * leftover width of the connected row. After every relayout or probe resize, updateMenuButton
 * shows the arrow button only when that probe has been squeezed.
 */
package t3.utils.export.ui3;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.veltavio.connection.SqlConnectionInfo;
import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public class ConnectionPanel extends Composite {
    private final CLabel userLabel;
    private final CLabel serverLabel;
    private final CLabel databaseLabel;
    private final Composite disconnectedPane;
    private final Composite connectedPane;
    private final StackLayout stackLayout;
    /**
     * Filler that takes all spare width in the connected row; its width is the only signal
     * updateMenuButton reads.
     */
    private final Label resizeProbe;
    /**
     * Package-visible arrow button in the outer grid's second column; its selection listener
     * receives the popup menu and the actions.
     */
    final Button menuButton;

    public ConnectionPanel(Composite parent, TreeActions actions) {
        this(parent, actions, true);
    }

    /**
     * When showDatabase is false, the database icon and label are never created and databaseLabel
     * stays null, which showConnection checks before writing to it.
     */
    public ConnectionPanel(Composite parent, TreeActions actions, boolean showDatabase) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().numColumns(2).build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite stack = new Composite(this, SWT.NONE);
        stack.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        // Disconnected pane: "Click here to connect to a server"
        disconnectedPane = new Composite(stack, SWT.NONE);
        disconnectedPane.setLayout(GridLayoutBuilder.create().build());
        Link link = new Link(disconnectedPane, SWT.NONE);
        link.setText("<a>Click here to connect to a server ...</a>");
        link.addSelectionListener(new ConnectLinkListener(this, actions));
        link.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());

        // Connected pane: "Server label (disconnect)"
        connectedPane = new Composite(stack, SWT.NONE);
        // Eight columns hold every control of the connected row on one line: with the database
        // shown there are exactly eight (two icons, three labels, the database icon, the link and
        // the probe); without it there are six, leaving two columns empty.
        connectedPane.setLayout(GridLayoutBuilder.create().numColumns(8).build());
        new Label(connectedPane, SWT.NONE).setImage(ImageRegistry.getImage(IconName.User));
        userLabel = new CLabel(connectedPane, SWT.NONE);
        new Label(connectedPane, SWT.NONE).setImage(ImageRegistry.getImage(IconName.ServerSql));
        serverLabel = new CLabel(connectedPane, SWT.NONE);
        serverLabel.setLayoutData(GridDataBuilder.create().build());
        if (!showDatabase) {
            databaseLabel = null;
        } else {
            new Label(connectedPane, SWT.NONE).setImage(ImageRegistry.getImage(IconName.Database));
            databaseLabel = new CLabel(connectedPane, SWT.NONE);
            databaseLabel.setLayoutData(GridDataBuilder.create().build());
        }
        Link disconnectLink = new Link(connectedPane, SWT.NONE);
        disconnectLink.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());
        disconnectLink.setText("(<a>disconnect</a>)");
        disconnectLink.addSelectionListener(new DisconnectLinkListener(this, actions));

        resizeProbe = new Label(connectedPane, SWT.NONE);
        resizeProbe.setText(" ");
        resizeProbe.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        resizeProbe.addControlListener(new ResizeAdapter(this));

        // The menu is parented to the shell, not to this panel, so the dispose listener below
        // frees it together with the button instead of leaving it alive until the shell closes.
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        SwtUtils.attachMenu(parent, menu);

        menuButton = new Button(this, SWT.ARROW | SWT.DOWN);
        menuButton.addSelectionListener(new ButtonMenuListener(this, menu, actions));
        menuButton.addDisposeListener(e -> menu.dispose());
        menuButton.setLayoutData(GridDataBuilder.create().grab(false, true).build());

        // Initially disconnected
        stackLayout.topControl = disconnectedPane;
        // Running relayout here also schedules the first menu-button check.
        relayout();
    }

    /**
     * Adds exactly one item, chosen by which pane is on top: Disconnect while connected, Connect
     * otherwise; items already in the menu are not removed here.
     */
    void fillMenu(Menu menu, TreeActions actions) {
        if (isConnected()) {
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText("Disconnect");
            item.addSelectionListener(new DisconnectMenuListener(this, actions));
        } else {
            MenuItem item = new MenuItem(menu, SWT.NONE);
            item.setText("Connect to SQL Server");
            item.addSelectionListener(new ConnectMenuListener(this, actions));
        }
    }

    final void updateMenuButton() {
        // Deferred with asyncExec so the probe bounds are read after the pending layout has run;
        // the disposal check covers a panel closed before the runnable executes.
        SwtUtils.asyncExec(() -> {
            if (!menuButton.isDisposed()) {
                // the probe label shrinks to 1 pixel when the connected pane runs out of room
                boolean hidden = resizeProbe.getBounds().width == 1;
                // Only a width of exactly 1 shows the button; any other width, wider or zero,
                // hides it.
                menuButton.setVisible(hidden);
            }
        });
    }

    private boolean isConnected() {
        // Connection state is not stored separately; the stack's top control is the only record of
        // it.
        return stackLayout.topControl == connectedPane;
    }

    public void showDisconnected() {
        stackLayout.topControl = disconnectedPane;
        relayout();
    }

    protected void relayout() {
        // Redraw is suspended during the deep layout, and the finally block turns it back on even
        // if layout throws, so the panel never stays frozen.
        setRedraw(false);
        try {
            layout(true, true);
        } finally {
            setRedraw(true);
        }
        // Layout can change the probe width, so the menu-button visibility is rechecked after
        // every relayout.
        updateMenuButton();
    }

    public void showConnection(SqlConnectionInfo connectionInfo) {
        final String schema = connectionInfo.getDatabase();
        // For Oracle connections the user slot shows the database value instead of the user name,
        // and the same value also feeds the database label below.
        if (connectionInfo.getFormat().isOracle()) {
            userLabel.setText(schema);
        } else {
            userLabel.setText(connectionInfo.getUserName());
        }
        String connectionName = connectionInfo.getName();
        // A null, empty or whitespace-only name is shown as "(unnamed connection)".
        serverLabel.setText(StringUtils.isBlank(connectionName) ? "(unnamed connection)" : connectionName);
        serverLabel.setToolTipText(connectionInfo.getDescription(true));
        if (databaseLabel != null) {
            String database = schema;
            // A null or blank database is shown as "<default>".
            if (StringUtils.isBlank(database)) {
                database = "<default>";
            }
            databaseLabel.setText(database);
        }
        stackLayout.topControl = connectedPane;
        relayout();
    }
}
