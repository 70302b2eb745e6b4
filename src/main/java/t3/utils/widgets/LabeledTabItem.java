/*
 * Styled tab item whose text is decorated by the builder with the flag false on every setText. Its
 * tooltip is derived from the builder's stripExtraSpace rather than stored.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;

import t3.utils.aq.tabfolder.StyledTabItem;

class LabeledTabItem extends StyledTabItem {
final TabBuilder labeler;

LabeledTabItem(TabBuilder builder, CTabFolder parent, int style, int index) {
	super(parent,style,index);
	this.labeler = builder;
}

@Override
public void setText(String string) {
	super.setText(labeler.decorateText(this, string, false));
}

@Override
public String getToolTipText() {
	return labeler.stripExtraSpace(this);
}
}
