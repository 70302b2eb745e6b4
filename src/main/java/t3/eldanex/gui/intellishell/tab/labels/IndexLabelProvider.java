/*
 * Column label provider that shows a script unit's index as the cell text. Elements must be
 * UnitLabelProvider instances, or the cast fails.
 */
package t3.eldanex.gui.intellishell.tab.labels;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

import t3.eldanex.gui.scripts.ScriptUnitItem;
import t3.eldanex.gui.scripts.UnitLabelProvider;

public class IndexLabelProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		var x = ((UnitLabelProvider) element);
		if (x instanceof ScriptUnitItem) {
			return Integer.toString(((ScriptUnitItem) x).getIndex());
		}
		// Any other UnitLabelProvider gets null text.
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		return super.getForeground(element);
	}
}
