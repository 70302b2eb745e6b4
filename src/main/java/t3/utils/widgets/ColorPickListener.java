/*
 * Opens a ColorDialog, parented to the menu's shell, when the item is selected and passes the
 * chosen color on. The supplier's current color, if any, is preselected, and cancelling only logs.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import app.utils.gui.ColorUtils;

class ColorPickListener extends SelectionAdapter {
final Menu menu;
/**
 * May be null, in which case the dialog opens with its default color; its value is cast to Color.
 */
final Supplier colorSupplier;
final Consumer colorConsumer;
ColorPickListener(Menu menu, Supplier colorSupplier, Consumer colorConsumer) {
	this.menu = menu;
	this.colorSupplier = colorSupplier;
	this.colorConsumer = colorConsumer;
}
@Override
public void widgetSelected(SelectionEvent e) {
	super.widgetSelected(e);
	ColorDialog dialog = new ColorDialog(menu.getShell());
	// Calls the supplier twice, once to test for null and once to read the color, so it should
	// return the same value both times.
	if (colorSupplier != null && colorSupplier.get() != null) {
		dialog.setRGB(((Color) colorSupplier.get()).getRGB());
	}
	// open() blocks until the dialog closes and returns null on cancel, so the consumer is called
	// only for a confirmed choice.
	RGB rgb = dialog.open();
	if (rgb != null) {
		Logger.debug("selected color: " + rgb.toString());
		// The consumer gets a cached color from ColorUtils rather than a new Color.
		colorConsumer.accept(ColorUtils.getColor(rgb));
	} else {
		Logger.debug("no color selected");
	}
}
}
