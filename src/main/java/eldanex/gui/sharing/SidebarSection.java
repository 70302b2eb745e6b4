/*
 * Base for the clickable sidebar tabs: each shows a hand cursor, paints a border whose edges
 * depend on whether it is active and whether it sits in the sidebar container, and switches
 * between the primary and panel backgrounds. A tab counts as active when its own flag is set or
 * its supplier returns true.
 */
package eldanex.gui.sharing;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.eldanex.gui.AppWindow;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeRegistry;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class SidebarSection extends Composite {

    protected final Cursor sidebarCursor;
    protected boolean active;
    /**
     * Must return a Boolean, since painting and updateBackground cast its result.
     */
    protected Supplier activeSupplier;

    {
        // Each instance creates its own hand cursor.
        sidebarCursor = new Cursor(SwtUtils.getDisplay(), SWT.CURSOR_HAND);
    }

    public SidebarSection(Composite parent, Supplier activeSupplier, int stales) {
        super(parent, stales);
        this.activeSupplier = activeSupplier;
        setLayout(GridLayoutBuilder.fillDefaults().extendedMargins(0, 1, 1, 1).create());
        setCursor(sidebarCursor);

        addMouseTrackListener(createTrackListener());

        addPaintListener(event -> {
            // left is true only for sections placed directly in the sidebar container, such as the
            // open-connections tab; the first edge flag is set when exactly one of active and left
            // holds.
            boolean left = parent == AppWindow.getInstance().getSidebar().getSidebarContainer();
            boolean active = this.active || (Boolean) this.activeSupplier.get();
            SwtUtils.drawBorder(event.gc, this,
                    Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)),
                    (active && !left) || (!active && left), active, false, !active);
        });
    }

    protected MouseTrackAdapter createTrackListener() {
        return new TabHoverListener(this);
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        for (Control child : getChildren())
            child.setBackground(color);
    }

    public void setActive(boolean active) {
        this.active = active;
        updateBackground();
    }

    public void updateBackground() {
        if (active || (Boolean) activeSupplier.get())
            setBackground(Theme.getColor("primary-background",
                    SwtUtils.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        else
            setBackground(ThemeRegistry.getPanelBackground());
    }

}
