/*
 * Cell formatter that also supplies a StyledString for an element.
 */
package app.utils.pagedtable;

import org.eclipse.jface.viewers.StyledString;

public interface StyledTextProvider extends CellFormatter {
    StyledString getStyledText(Object element);
}
