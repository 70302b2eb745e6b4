package app.utils.gui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Menu item that can take a blank icon, so that its text lines up with the items of the same menu
 * that show an icon.
 */
class FontAwesomeMenuItem extends MenuItem {

    /** Transparent 16x16 icon, made once per display and disposed with it. */
    private static final String BLANK_ICON_KEY = FontAwesomeMenuItem.class.getName() + ".blank";

    FontAwesomeMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /** Gives the item the blank icon. */
    void applyIcon() {
        Display display = getDisplay();
        Image blank = (Image) display.getData(BLANK_ICON_KEY);
        if (blank == null) {
            ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255)}));
            data.transparentPixel = 0;
            blank = new Image(display, data);
            display.setData(BLANK_ICON_KEY, blank);
            display.disposeExec(((Image) display.getData(BLANK_ICON_KEY))::dispose);
        }
        setImage(blank);
    }

    @Override
    protected void checkSubclass() {
        // Subclassing only adds the blank icon; the item itself is unchanged.
    }
}
