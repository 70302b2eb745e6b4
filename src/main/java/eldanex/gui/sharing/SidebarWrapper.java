package eldanex.gui.sharing;

import org.eclipse.swt.widgets.Composite;

/**
 * The part of the sidebar's tab column that holds the open connections tab, above the section
 * tabs. It takes the sidebar's background.
 */
class SidebarWrapper extends Composite {

    SidebarWrapper(SidebarComposite sidebar, Composite parent, int style) {
        super(parent, style);
        setBackground(sidebar.getBackground());
    }
}
