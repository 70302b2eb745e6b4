/*
 * Decorates a ColumnDefinition by forwarding each overridden method to a wrapped instance,
 * unchanged. A subclass can override single methods while the rest keep the wrapped column's
 * behaviour. The wrapped instance is fixed at construction and exposed through getDelegate.
 * Because setters forward too, state such as width, weight, text, formatter and image lives only
 * in the wrapped object. Changes made through the wrapper are therefore seen by anyone holding the
 * delegate, and the other way round.
 */
package app.utils.pagedtable;

import com.google.common.base.Preconditions;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public class ItemWrapper implements ColumnDefinition {
    private final ColumnDefinition delegate;
    public ItemWrapper(ColumnDefinition item) {
        // Rejects a null column with Guava's NullPointerException at construction, so every later
        // forwarding call can dereference delegate without a check.
        Preconditions.checkNotNull(item);
        delegate = item;
    }
    public ColumnDefinition getDelegate() {
        return delegate;
    }
    @Override
    public String getName() {
        return delegate.getName();
    }
    @Override
    public int getWidth() {
        return delegate.getWidth();
    }
    @Override
    public String getText() {
        return delegate.getText();
    }
    @Override
    public void setWidth(int width) {
        delegate.setWidth(width);
    }
    @Override
    public int getWeight() {
        return delegate.getWeight();
    }
    @Override
    public void setWeight(int weight) {
        delegate.setWeight(weight);
    }
    @Override
    public void addDecorator(ActivationListener listener) {
        delegate.addDecorator(listener);
    }
    @Override
    public void visitCells(Consumer consumer) {
        delegate.visitCells(consumer);
    }
    @Override
    public void setText(String text) {
        delegate.setText(text);
    }
    @Override
    public void setFormatter(CellFormatter formatter) {
        delegate.setFormatter(formatter);
    }
    @Override
    public void setAlignment(int alignment) {
        delegate.setAlignment(alignment);
    }
    @Override
    public void setEditorFactory(CellEditorFactory factory) {
        delegate.setEditorFactory(factory);
    }
    @Override
    public CellFormatter getFormatter() {
        return delegate.getFormatter();
    }
    @Override
    public int getAlignment() {
        return delegate.getAlignment();
    }
    @Override
    public CellEditorFactory getEditorFactory() {
        return delegate.getEditorFactory();
    }
    @Override
    public Object getUserData() {
        return delegate.getUserData();
    }
    @Override
    public Object getAdapter(Class adapterClass) {
        return delegate.getAdapter(adapterClass);
    }
    @Override
    public void setUserData(Object data) {
        delegate.setUserData(data);
    }
    @Override
    public Image getImage() {
        return delegate.getImage();
    }
    @Override
    public void setImage(Image image) {
        delegate.setImage(image);
    }
    /**
     * Attaching runs inside the wrapped column, so within that call this refers to the delegate,
     * not to this wrapper.
     */
    @Override
    public void attachTo(ViewerHandle viewer) {
        delegate.attachTo(viewer);
    }
}
