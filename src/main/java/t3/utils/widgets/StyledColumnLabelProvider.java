/*
 * Abstract column label provider that also serves styled text; subclasses must implement
 * getStyledText.
 */
package t3.utils.widgets;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;

public abstract class StyledColumnLabelProvider extends ColumnLabelProvider implements IStyledLabelProvider {

}
