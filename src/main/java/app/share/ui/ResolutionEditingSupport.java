/*
 * Edits the choice cell of a ResolutionTree row. It reads the current value through the tree's
 * choiceFor and writes edits straight into the tree's choicesByResourceId map, which the dialog
 * reads when OK is pressed. Option labels use folder wording when the row last resolved is a
 * folder.
 */
package app.share.ui;

import java.util.Objects;

import org.eclipse.jface.viewers.ColumnViewer;

import app.query.tree.ResourceSection;
import app.query.tree.TreeNode;
import t3.utils.widgets.ChoiceEditingSupport;

public class ResolutionEditingSupport extends ChoiceEditingSupport<ResolutionChoice> {

	/**
	 * The row last passed to resolveChoice. textFor depends on it, so folder wording is right only
	 * when resolveChoice ran for the same row first.
	 */
	private TreeNode currentItem;
	final ResolutionTree resolutionTreeOwner;

	public ResolutionEditingSupport(ResolutionTree resolutionTree, ColumnViewer viewer) {
		super(viewer);

		this.resolutionTreeOwner = resolutionTree;

	}

	@Override
	protected String textFor(ResolutionChoice choice) {
		// A missing choice is labelled as KEEP_EXISTING.
		choice = Objects.requireNonNullElse(choice, ResolutionChoice.KEEP_EXISTING);
		return currentItem != null && currentItem.isFolder() ? choice.getTextToDisplayFolder() : choice.getTextToDisplay();
	}

	@Override
	protected ResolutionChoice resolveChoice(Object element) {
		if (element instanceof TreeNode) {
			currentItem = (TreeNode) element;
		}
		return resolutionTreeOwner.choiceFor(element);
	}

	@Override
	protected void storeChoice(Object element, ResolutionChoice resolutionChoice) {
		// Only ResourceSection rows store a choice; edits on other nodes are dropped.
		if (element instanceof ResourceSection) {
			ResourceSection item = (ResourceSection) element;
			// Stores under the row's key, the same key that choiceFor reads and the dialog looks
			// up.
			resolutionTreeOwner.choicesByResourceId.put(item.getKey(), resolutionChoice);

		}
	}

	@Override
	protected ResolutionChoice[] getChoices(Object element) {
		return ResolutionChoice.getValues();
	}

}
