/*
 * Disposes the given font when the widget this listener is registered on is disposed, tying the
 * font's lifetime to that widget.
 */
package app.utils.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

class FontDisposer implements DisposeListener {
    final Font font;
    final BreadcrumbItem owner;

    FontDisposer(BreadcrumbItem owner, Font font) {
        this.owner = owner;
        this.font = font;
    }

    @Override
    public void widgetDisposed(DisposeEvent e) {
        font.dispose();
    }
}
