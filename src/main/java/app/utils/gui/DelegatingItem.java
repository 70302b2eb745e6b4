/*
 * Forwards the text, image and selectability of a tree node to a wrapped ListItem.
 */
package app.utils.gui;

import java.util.Objects;

import org.eclipse.swt.graphics.Image;

/**
 * Implements delegation for {@link ListItem}
 */
public class DelegatingItem extends LazyTreeNode {

    final ListItem wrapped;

    public DelegatingItem(ListItem wrapped, LazyTreeNode notificationType) {
        super(notificationType);
        this.wrapped = wrapped;
    }

    @Override
    public String getText() {
        return wrapped.getText();
    }

    @Override
    public Image getImage() {
        return wrapped.getImage();
    }

    @Override
    public boolean isSelectable() {
        return wrapped.isSelectable();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DelegatingItem that = (DelegatingItem) o;
        // Equality and hash use only the wrapped item, so two wrappers of equal items are equal
        // whatever was passed to the superclass. The getClass check keeps subclasses unequal.
        return Objects.equals(wrapped, that.wrapped);
    }

    @Override
    public int hashCode() {
        return Objects.hash(wrapped);
    }
}
