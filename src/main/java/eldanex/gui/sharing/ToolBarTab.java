/*
 * Sidebar section holding one centred tool button with an icon and a tooltip. Clicking the section
 * or its tool item runs the same activate callback. The tooltip is set on both so it shows
 * wherever the pointer rests.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory2;

public class ToolBarTab extends SidebarSection {

    final ToolItem toolItem;

    public ToolBarTab(final Composite parent, final Image icon,
                      final String tooltip, final Runnable activateCallback) {
        // The active supplier always returns false, so any check of activeSupplier on this tab
        // sees it as inactive.
        super(parent, () -> false, 0);
        // Fills the width with a fixed height hint of 36; -1 is SWT.DEFAULT for the width.
        setLayoutData(GridDataBuilder.createFilled().grab(true, false).hint(-1, 36).build());
        addMouseListener(new RunnableMouseListener(this, activateCallback));

        final ToolBar toolbar = (ToolBar) WidgetFactory2.TOOLBAR.create(this);
        toolbar.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.CENTER, SWT.CENTER).build());
        toolbar.setCursor(sidebarCursor);
        // The toolbar gets its own track listener because SWT delivers mouse events to the control
        // under the pointer, not to its parent section.
        toolbar.addMouseTrackListener(createTrackListener());

        toolItem = new ToolItem(toolbar, SWT.PUSH);
        toolItem.addSelectionListener(new RunnableSelectionListener(this, activateCallback));

        setImage(icon);
        setToolTipText(tooltip);
    }

    public void setImage(final Image image) {
        toolItem.setImage(image);
    }

    @Override
    public void setToolTipText(final String tooltip) {
        super.setToolTipText(tooltip);
        toolItem.setToolTipText(tooltip);
    }
}
