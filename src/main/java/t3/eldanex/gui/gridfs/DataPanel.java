/*
 * Builds the GridFS view's bar and writes its filter, skip and limit fields and its count label
 * into the view, so the view's reload and paging read them from there. Each button and menu item
 * hands the view to a listener that does the work. The panel keeps only the confirm menu item,
 * which the view's updateConfirmView sets again later.
 */
package t3.eldanex.gui.gridfs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The GridFS view's bar: filter, sort order, paging and the options menu.
 */
class DataPanel extends Composite
{
    final GridFsView view;
    final MenuItem confirmItem;

    DataPanel(final GridFsView view, Composite parent)
    {
        super(parent, SWT.NONE);
        this.view = view;
        // Eight columns: Filter label, filter text, sort combo, Skip label, skip text, Limit
        // label, limit text and the tool bar; the count label spans all eight on a row below.
        setLayout(new GridLayout(8, false));

        new Label(this, SWT.NONE).setText("Filter:");
        view.filterText = new Text(this, SWT.BORDER);
        // The hint shows only while the field is empty; reload reads a blank filter as an empty
        // query, which matches every file.
        view.filterText.setMessage("{}");
        view.filterText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        Combo sortCombo = new Combo(this, SWT.READ_ONLY);
        sortCombo.setItems("Unsorted", "Sort by name", "Sort by size", "Sort by id", "Sort by upload date");
        // Item 0 is selected to match the view's sortField, which starts as null, the bucket's
        // natural order.
        sortCombo.select(0);
        sortCombo.addSelectionListener(new SortOrderListener(view, sortCombo));

        new Label(this, SWT.NONE).setText("Skip:");
        view.skipText = new Text(this, SWT.BORDER);
        // Skip and limit start at the view's defaults, 0 and 50; the view parses these texts again
        // on each reload and page step.
        view.skipText.setText(String.valueOf(view.defaultSkip));
        view.skipText.setLayoutData(new GridData(50, SWT.DEFAULT));

        new Label(this, SWT.NONE).setText("Limit:");
        view.limitText = new Text(this, SWT.BORDER);
        view.limitText.setText(String.valueOf(view.defaultLimit));
        view.limitText.setLayoutData(new GridData(50, SWT.DEFAULT));

        ToolBar bar = new ToolBar(this, SWT.FLAT);
        ToolItem apply = new ToolItem(bar, SWT.PUSH);
        apply.setText("Apply");
        apply.addSelectionListener(new ResetAndApplyListener(view));
        ToolItem first = new ToolItem(bar, SWT.PUSH);
        first.setText("|<");
        first.setToolTipText("First page");
        first.addSelectionListener(new FirstPageButtonListener(view));
        ToolItem previous = new ToolItem(bar, SWT.PUSH);
        previous.setText("<");
        previous.setToolTipText("Previous page");
        previous.addSelectionListener(new PreviousPageButtonListener(view));
        ToolItem next = new ToolItem(bar, SWT.PUSH);
        next.setText(">");
        next.setToolTipText("Next page");
        next.addSelectionListener(new NextPageButtonListener(view));

        // The pop-up menu hangs on the shell and is built before the Options item, so that item's
        // listener can be handed the finished menu.
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        MenuItem refreshItem = new MenuItem(menu, SWT.PUSH);
        refreshItem.setText("Run filter");
        refreshItem.addSelectionListener(new ApplyFilterListener(view));
        MenuItem previousItem = new MenuItem(menu, SWT.PUSH);
        previousItem.setText("Previous page");
        previousItem.addSelectionListener(new PreviousPageListener(view));
        MenuItem nextItem = new MenuItem(menu, SWT.PUSH);
        nextItem.setText("Next page");
        nextItem.addSelectionListener(new NextPageListener(view));
        new MenuItem(menu, SWT.SEPARATOR);
        // The check mark starts from the view's confirmView, which the view derived from whether
        // its preference key is present.
        confirmItem = new MenuItem(menu, SWT.CHECK);
        confirmItem.setText("Confirm before opening a file");
        confirmItem.setSelection(view.confirmView);
        confirmItem.addSelectionListener(new ConfirmViewToggleListener(this, confirmItem));
        // Created after the paging buttons, so Options is the last item of the tool bar.
        ToolItem options = new ToolItem(bar, SWT.DROP_DOWN);
        options.setText("Options");
        options.addSelectionListener(new DropDownMenuListener(view, options, bar, menu));

        view.countLabel = new Label(this, SWT.NONE);
        // Spanning all eight columns puts the count on its own row; reload sets its text and then
        // lays this panel out again.
        view.countLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
    }
}
