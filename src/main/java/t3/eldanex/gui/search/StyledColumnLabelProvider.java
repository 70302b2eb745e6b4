/*
 * Renders a result column as styled text: textFunction turns each QueryResultRow into the plain
 * string, and styleMode picks which of the row's match ranges are highlighted over it.
 */
package t3.eldanex.gui.search;

import com.mongodb.Function;

import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledString;

import app.utils.QueryResultRow;
import app.utils.SearchMode;
import app.utils.gui.ColorStyler;
import app.utils.gui.ColorUtils;

class StyledColumnLabelProvider extends ColumnLabelProvider
	implements IStyledLabelProvider {
	
	Function textFunction;
	SearchMode styleMode;
	
	ColorStyler highlightStyle = new ColorStyler(null,
			ColorUtils.getHighlightForeground(), ColorUtils.getHighlightBackground());
	
	
	StyledColumnLabelProvider(Function textFunction,
		SearchMode styleMode) {
		
		this.textFunction = textFunction;
		this.styleMode = styleMode;
	}


	public StyledString getStyledText(Object element) {
		QueryResultRow row = (QueryResultRow)element;
		StyledString text = new StyledString();
		
		// Base text
		text.append((String)textFunction.apply(row));
		
		List<Pair<Integer,Integer>> ranges = null;
		// VALUE selects value matches; every other mode falls back to key matches.
		if (styleMode == SearchMode.VALUE) {
			ranges = row.getValueMatches();
		}
		else {
			ranges = row.getKeyMatches();
		}
		
		// Each pair holds a start and an exclusive end offset, so the length is end minus start:
		// (3, 7) highlights 4 characters from offset 3. A null list throws NullPointerException
		// here.
		for (Pair<Integer,Integer> pair : ranges) {
			int start = pair.getFirst();
			text.setStyle(start, pair.getSecond() - start, highlightStyle);
		}
		
		return text;
	}
	

}
