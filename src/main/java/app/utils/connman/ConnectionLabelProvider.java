package app.utils.connman;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Column of the connection tree that shows one text of each node, e.g. its host name; nodes the
 * text does not apply to (such as folders in the host column) show nothing.
 */
class ConnectionLabelProvider extends ColumnLabelProvider {

    final ConnectionTreePanel panel;
    private final Function textOf;

    <T> ConnectionLabelProvider(ConnectionTreePanel panel, Function<T, String> textOf) {
        this.panel = panel;
        this.textOf = textOf;
    }

    @Override
    public String getText(Object element) {
        if (element == null) {
            return "";
        }
        try {
            Object text = textOf.apply(element);
            return text == null ? "" : text.toString();
        } catch (ClassCastException e) {
            // the column's text is not defined for this kind of node
            return "";
        }
    }
}
