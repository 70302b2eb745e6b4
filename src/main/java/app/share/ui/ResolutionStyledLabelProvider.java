/*
 * Labels ResolutionTree rows with each row's current choice, using folder or resource wording.
 * Labels are drawn as disabled while the tree is disabled.
 */
package app.share.ui;

import org.eclipse.jface.viewers.StyledString;

import app.query.tree.TreeNode;
import t3.utils.widgets.StyledLabelProvider;

class ResolutionStyledLabelProvider extends StyledLabelProvider {

	final ResolutionTree resolutionTree;

	ResolutionStyledLabelProvider(ResolutionTree resolutionTree) {
		this.resolutionTree = resolutionTree;
	}

	@Override
	protected boolean isLabelEnabled(Object element) {
		// The tree stays disabled until "choose each" is selected, so labels are greyed until
		// then.
		return resolutionTree.tree.isEnabled();
	}

	@Override
	protected StyledString getStyledText(Object element) {
		if (element instanceof TreeNode) {
			TreeNode node = (TreeNode) element;
			// TreeNodes that are not resources get CANCEL, whose labels are empty.
			return new StyledString(node.isFolder() ? resolutionTree.choiceFor(element)
					.getTextToDisplayFolder() : resolutionTree.choiceFor(element)
							.getTextToDisplay());
		}
		// Elements that are not tree nodes show no text.
		return new StyledString("");
	}

}
