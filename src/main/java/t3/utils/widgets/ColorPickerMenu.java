package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;

/**
 * Menu entries for picking the colour of a connection, folder or tab: a few preset colours, the
 * default (no colour) and a colour dialog for any other colour.
 */
public final class ColorPickerMenu {

    private static final String[] PRESET_NAMES = { "Red", "Orange", "Yellow", "Green", "Blue", "Purple", "Gray" };
    private static final RGB[] PRESET_COLORS = {
        new RGB(255, 205, 205), new RGB(255, 225, 190), new RGB(255, 245, 180), new RGB(205, 240, 200),
        new RGB(200, 225, 255), new RGB(230, 210, 250), new RGB(225, 225, 225)
    };

    private ColorPickerMenu() {
    }

    public static Image colorPickerIcon() {
        return ImageRegistry.get(IconName.UserColor);
    }

    /**
     * Adds a "Color" cascade item to the menu with the colour entries below it, and returns it.
     */
    public static MenuItem createColorMenu(Menu menu, Consumer<Color> onColor, Supplier currentColor) {
        MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText("Color");
        item.setImage(colorPickerIcon());
        Menu colorMenu = new Menu(item);
        item.setMenu(colorMenu);
        fillColorMenu(colorMenu, onColor, currentColor, "Default");
        return item;
    }

    /**
     * Fills the menu with the preset colours, the default entry (named defaultLabel, it passes
     * null) and "Custom...", which opens a colour dialog starting from the current colour.
     */
    public static void fillColorMenu(Menu menu, Consumer<Color> onColor, Supplier currentColor, String defaultLabel) {
        Display display = menu.getDisplay();
        for (int i = 0; i < PRESET_COLORS.length; i++) {
            Color color = new Color(display, PRESET_COLORS[i]);
            Image swatch = swatch(display, color);
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(PRESET_NAMES[i]);
            item.setImage(swatch);
            item.addListener(SWT.Selection, e -> onColor.accept(color));
            item.addListener(SWT.Dispose, e -> swatch.dispose());
        }
        new MenuItem(menu, SWT.SEPARATOR);
        MenuItem defaultItem = new MenuItem(menu, SWT.PUSH);
        defaultItem.setText(defaultLabel);
        defaultItem.addListener(SWT.Selection, e -> onColor.accept(null));
        MenuItem customItem = new MenuItem(menu, SWT.PUSH);
        customItem.setText("Custom...");
        customItem.addSelectionListener(new ColorPickListener(menu, currentColor, onColor));
    }

    private static Image swatch(Display display, Color color) {
        Image image = new Image(display, 16, 16);
        GC gc = new GC(image);
        gc.setBackground(color);
        gc.fillRectangle(0, 0, 16, 16);
        gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.drawRectangle(0, 0, 15, 15);
        gc.dispose();
        return image;
    }
}
