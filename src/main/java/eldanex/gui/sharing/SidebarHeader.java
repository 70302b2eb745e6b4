package eldanex.gui.sharing;

import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.theming.Theme;
import t3.utils.widgets.SwtUtils;

/**
 * The column of vertical tabs at the left of the sidebar. While the sidebar is collapsed the
 * column stands alone, so it draws its own frame.
 */
class SidebarHeader extends Composite {

    SidebarHeader(Composite parent, BooleanSupplier collapsed, int style) {
        super(parent, style);
        addPaintListener(event -> {
            if (collapsed.getAsBoolean())
                SwtUtils.drawBorder(event.gc, this,
                        Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                        true, true, true, true);
        });
    }
}
