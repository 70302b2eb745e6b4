package t3.eldanex.gui.migration2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import t3.utils.gui.images.IconName;
import t3.utils.gui.images.ImageRegistry;
import t3.utils.datamodel.Join;
import t3.utils.datamodel.JoinCondition;
import t3.utils.datamodel.Dataset;

/**
 * Record reference in a tree
 */
class RecordNode extends DatasetNode {

	final NodeTreeBuilder owner;
	private final Join fieldSelection;
	final JoinCondition item;

	/**
	 * fieldSelection is what getJoin returns; item supplies the record, the label and the
	 * highlight.
	 */
	public RecordNode(final NodeTreeBuilder owner, final DatasetNode parentNode, final Join fieldSelection, final JoinCondition item) {
		super(owner, parentNode);
		this.owner = owner;
		this.fieldSelection = fieldSelection;
		this.item = item;
	}

	@Override public Dataset getRecord() {
		return item.getSource();
	}

	@Override public Join getJoin() {
		return fieldSelection;
	}

	@Override public Image getIcon() {
		return ImageRegistry.getImage(IconName.OneToOne);
	}

	@Override public String getLabel() {
		// Label is the source name, with its table when that differs.
		return TreeItemFormatter.format(item.getSource());
	}

	@Override public Color getBackgroundColor() {
		// Conditions the owner's relation mode reports as related are shown red; null keeps the
		// default background.
		if (owner.relationMode.hasJoinConditionError(item)) {
			// Must run on the UI thread, since Display.getCurrent() returns null on other threads.
			return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
		} else {
			return null;
		}
	}

}
