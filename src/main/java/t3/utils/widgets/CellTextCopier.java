/*
 * Copies the trimmed text of a PathTextField span to the clipboard when the attached control is
 * selected.
 */
package t3.utils.widgets;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtil;

class CellTextCopier extends SelectionAdapter {
final PathTextField table;
/**
 * Holds the array by reference, so the start and end in effect are those present at click time. At
 * click time, range[1] - 1 is passed as the second bound, e.g. {4, 10} gives getText(4, 9).
 */
final int[] range;
CellTextCopier(PathTextField table, int[] range) {
	this.table = table;
	this.range = range;
}
@Override
public void widgetSelected(SelectionEvent e) {
	String text = table.getText(range[0], range[1] - 1).trim();
	ClipboardUtil.copyToClipboard(text);
}
}
