package app.diff.view;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

/**
 * Paints the layer between the trees in the colour that the view wipes its marks with.
 */
class LineLayerPainter implements PaintListener {
    final CompareView view;

    LineLayerPainter(CompareView view) {
        this.view = view;
    }

    @Override
    public void paintControl(PaintEvent e) {
        Color light = new Color(240, 240, 240);
        e.gc.setBackground(ThemeSettings.instance.isDarkTheme() ? Theme.colorFor("primary-background", light) : light);
        e.gc.fillRectangle(0, 0, view.lineLayer.getSize().x, view.lineLayer.getSize().y);
    }
}
