/*
 * Feeds a JFace structured viewer from its input: a ColumnSource yields its columns as an array,
 * and any other input is logged as an error and shows nothing.
 */
package t3.utils.export.sqlimport;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.pmw.tinylog.Logger;

public class ColumnListContentProvider implements IStructuredContentProvider {

    @Override
    public Object[] getElements(Object element) {
        if (element instanceof ColumnSource) {
            return ( ( ColumnSource ) element ).getColumns().toArray();
        } else {
            Logger.error("Expected input of type " + ColumnSource.class.getCanonicalName());
            return new Object[] { };
        }
    }
}
