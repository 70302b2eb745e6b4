/*
 * Builds a multi-select table of masking units with four columns, a context menu, and a double
 * click that hands editing of the selected units to the host. Rows come from the array or
 * collection set as input through the array content provider. The first column is drawn by a
 * styled provider; the other three columns use plain text functions over each unit.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.function.Function;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

import t3.utils.widgets.GridDataBuilder;

/**
 * The table of a data masking job's units: their number, source, target and masked field count,
 * with the units' context menu. Disabled units are greyed out.
 */
class ValueTableViewer
{
    final ConnectionHost host;
    final TableViewer viewer;

    ValueTableViewer(Composite parent, ConnectionHost host)
    {
        this.host = host;
        viewer = new TableViewer(parent, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        TableViewerColumn number = new TableViewerColumn(viewer, SWT.NONE);
        number.getColumn().setText("#");
        number.getColumn().setWidth(40);
        // Only the number column gets the styled provider, which is built from this viewer; the
        // other columns go through addColumn.
        number.setLabelProvider(new DelegatingStyledCellLabelProvider(new ItemStyleProvider(this)));
        addColumn("Source", 250, MaskingUnit::getDisplayName);
        // A unit without a target collection shows an empty cell instead of failing on null.
        addColumn("Target", 250, unit -> unit.getTargetCollection() == null ? "" : unit.getTargetCollection().getDisplayName());
        // The count is the number of rules in the unit's config, so three rules show 3; a unit
        // with no config shows 0.
        addColumn("Masked fields", 100, unit -> unit.getConfig() == null ? "0" : Integer.toString(unit.getConfig().getRules().size()));

        Menu menu = new Menu(viewer.getTable());
        viewer.getTable().setMenu(menu);
        // The menu starts empty, and the listener is told each time it is shown or hidden.
        menu.addMenuListener(new UnitsMenuShownListener(this, menu));
        viewer.addDoubleClickListener(e -> host.editSelectedUnits());
    }

    private void addColumn(String title, int width, Function<MaskingUnit, String> text)
    {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                // Each element is cast to MaskingUnit, so the input must hold only units.
                return text.apply((MaskingUnit) element);
            }
        });
    }
}
