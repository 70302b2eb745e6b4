/*
 * A CellFormatter that returns null for every element and every property it is asked for: text,
 * image, background, foreground, font and tooltip. It holds the ItemImpl it was created for.
 */
package app.utils.pagedtable;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

class EntryLabelProvider implements CellFormatter {
    final ItemImpl owner;

    EntryLabelProvider(ItemImpl owner) {
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        return null;
    }

    @Override
    public Image getImage(Object element) {
        return null;
    }

    @Override
    public Color getBackground(Object element) {
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        return null;
    }

    @Override
    public Font getFont(Object element) {
        return null;
    }

    @Override
    public String getToolTipText(Object element) {
        return null;
    }
}
