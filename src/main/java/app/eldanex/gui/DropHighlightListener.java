/*
 * Drop-target listener that highlights its owner composite while a drag hovers over it and
 * restores the composite when the drag leaves. The hover state is kept in the owner's dirty flag.
 */
package app.eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import app.utils.DropListener;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;

class DropHighlightListener extends DropListener {
    DropHighlightListener(DragAndDropComposite owner, Control control, Consumer parent) {
        super(control, parent);
        this.owner = owner;
    }

    @Override
    public void dragEnter(DropTargetEvent e) {
        // Saves the current background so that dragLeave can put it back. Unlike dragLeave, this
        // method does not call the superclass.
        previousBackground = owner.getBackground();
        owner.setBackground(ColorUtils.getHighlightColor());
        owner.dirty = true;
    }

    @Override
    public void dragLeave(DropTargetEvent e) {
        super.dragLeave(e);
        owner.setBackground(previousBackground);
        // Resets the title label to the theme's "links" colour, with rgb(68, 128, 234) passed as
        // the default.
        owner.titleLabel.setForeground(Theme.get("links", ColorUtils.rgb(68, 128, 234)));
        owner.dirty = false;
    }

    private Color previousBackground;

    final DragAndDropComposite owner;
}
