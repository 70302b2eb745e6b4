/*
 * Shows a table choice as a strip that uses a StackLayout to swap between a select link and a row
 * with a table icon, dotted name and unset link. The links only forward to ColumnActions. The
 * panes change only when a caller invokes setTable or showEmpty, and each of these relays out the
 * whole subtree.
 */
package t3.utils.export.ui3;

import com.google.common.collect.Lists;

import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class TableSelector extends Composite {
    private final CLabel tableLabel;
    private final Composite emptyPane;
    private final Composite tablePane;
    private final StackLayout stackLayout;

    public TableSelector(Composite parent, ColumnActions actions) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.create().build());
        setLayoutData(GridDataBuilder.create().grab(true, true).build());

        Composite stack = new Composite(this, SWT.NONE);
        stack.setLayoutData(GridDataBuilder.create().grab(true, true).build());
        stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        // Empty pane: "Click here to select a table"
        emptyPane = new Composite(stack, SWT.NONE);
        emptyPane.setLayout(GridLayoutBuilder.create().build());
        Link link = new Link(emptyPane, SWT.NONE);
        link.setText("<a>Click here to select a table ...</a>");
        link.addSelectionListener(new TableSelectListener(this, actions));
        link.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());

        // Table pane: "Table label (unset)"
        tablePane = new Composite(stack, SWT.NONE);
        // Seven columns keep the three table-pane controls on one row, with the spare columns left
        // empty.
        tablePane.setLayout(GridLayoutBuilder.create().numColumns(7).build());
        new Label(tablePane, SWT.NONE).setImage(ImageRegistry.getImage(IconName.Table));
        tableLabel = new CLabel(tablePane, SWT.NONE);
        tableLabel.setLayoutData(GridDataBuilder.create().build());
        Link unsetLink = new Link(tablePane, SWT.NONE);
        unsetLink.setLayoutData(GridDataBuilder.create().grab(false, true).align(SWT.LEFT, SWT.CENTER).build());
        unsetLink.setText("(<a>unset</a>)");
        unsetLink.addSelectionListener(new UnsetTableListener(this, actions));

        // Initially empty
        stackLayout.topControl = emptyPane;
        layout(true, true);
    }

    public void showEmpty() {
        stackLayout.topControl = emptyPane;
        layout(true, true);
    }

    public void setTable(String server, String database, String table) {
        // Null parts are dropped before joining, so (null, "db", "orders") shows "db.orders" and
        // all nulls give an empty label; empty strings pass the filter and produce doubled dots.
        String text = Lists.newArrayList(server, database, table).stream().filter(Objects::nonNull).collect(Collectors.joining("."));
        tableLabel.setText(text);
        // The pane switches even when the joined text is empty.
        stackLayout.topControl = tablePane;
        layout(true, true);
    }
}
