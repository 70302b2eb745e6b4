/*
 * Hover feedback for a sidebar section: entering an inactive tab paints the theme's hover colour,
 * with light gray rgb(247,247,247) as the fallback, and leaving lets the tab restore its own
 * background.
 */
package eldanex.gui.sharing;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;

import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

class TabHoverListener extends MouseTrackAdapter {

    final SidebarSection tab;

    TabHoverListener(final SidebarSection tab) {
        this.tab = tab;
    }

    @Override
    public void mouseEnter(final MouseEvent e) {
        // Both the tab's own flag and its supplier must report inactive; the supplier's result is
        // cast to Boolean.
        if (!tab.active && !(Boolean) tab.activeSupplier.get()) {
            tab.setBackground(Theme.getColor("tab-non-selection-hover-background",
                    ColorUtils.rgb(247, 247, 247)));
        }
    }

    @Override
    public void mouseExit(final MouseEvent e) {
        tab.updateBackground();
    }
}
