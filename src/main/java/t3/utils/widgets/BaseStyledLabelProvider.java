package t3.utils.widgets;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Base of the label providers whose text is a styled string, for a
 * DelegatingStyledCellLabelProvider; subclasses give {@link #getStyledText(Object)}.
 */
public abstract class BaseStyledLabelProvider extends LabelProvider implements IStyledLabelProvider {
}
