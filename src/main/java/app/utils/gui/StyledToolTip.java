package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;

/**
 * A tooltip with styled text over one area of a control (such as a tab of a tab folder): it shows
 * while the mouse is within the bounds that the bounds supplier gives, as long as it has content.
 */
public class StyledToolTip extends ToolTip {

    private StyledString content;
    private Widget owner;
    private Supplier<Rectangle> boundsSupplier;
    private Font font;

    public StyledToolTip(Control control) {
        super(control, ToolTip.NO_RECREATE, false);
    }

    public boolean hasContent() {
        return content != null && content.length() > 0;
    }

    public StyledString toStyledString() {
        return content;
    }

    /**
     * @param owner the widget the tooltip describes; no tooltip shows once it is disposed
     */
    public void setContent(StyledString content, Widget owner) {
        this.content = content;
        this.owner = owner;
    }

    public void setBoundsSupplier(Supplier<Rectangle> boundsSupplier) {
        this.boundsSupplier = boundsSupplier;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    protected boolean shouldCreateToolTip(Event event) {
        if (!hasContent() || owner == null || owner.isDisposed() || boundsSupplier == null) {
            return false;
        }
        Rectangle bounds = boundsSupplier.get();
        return bounds != null && bounds.contains(event.x, event.y) && super.shouldCreateToolTip(event);
    }

    @Override
    protected Composite createToolTipContentArea(Event event, Composite parent) {
        StyledText text = new StyledText(parent, SWT.READ_ONLY);
        if (font != null) {
            text.setFont(font);
        }
        text.setText(content.getString());
        text.setStyleRanges(content.getStyleRanges());
        return text;
    }

    /**
     * Stops the tooltip from showing any more.
     */
    public void dispose() {
        deactivate();
        hide();
    }
}
