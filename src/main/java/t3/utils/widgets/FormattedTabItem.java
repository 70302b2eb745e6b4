/*
 * Tab item whose setText first passes the text through the builder's decorateText, with the flag
 * true.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

class FormattedTabItem extends CTabItem {
final TabBuilder labeler;

FormattedTabItem(TabBuilder builder, CTabFolder parent, int style, int index) {
	super(parent,style,index);
	this.labeler = builder;
}

@Override
public void setText(String string) {
	// Every text change, including later ones, goes through decoration, so callers pass the plain
	// title.
	super.setText(labeler.decorateText(this, string, true));
}
}
