/*
 * Shows the conflicting resources from ShareItemTreeProvider in a two-column tree where a choice
 * is picked for each resource. The tree owns choicesByResourceId: ResolutionEditingSupport writes
 * to it, while the label provider and the dialog read it through choiceFor and
 * getChoicesByResourceId.
 */
package app.share.ui;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

import app.query.tree.ResourceSection;
import t3.utils.widgets.StyledLabelProvider;
import t3.utils.widgets.TreeWidget;

public class ResolutionTree extends TreeWidget {

	/**
	 * Keyed by the resource's key and kept in insertion order. A missing key means KEEP_EXISTING.
	 */
	protected final Map<String, ResolutionChoice> choicesByResourceId = Collections.synchronizedMap(new LinkedHashMap<>());

	public ResolutionTree(Composite parent, List<Pair<ResourceSection, ResourceSection>> conflicts) {
		super(parent, new ShareItemTreeProvider(conflicts));
	}

	@Override
	protected StyledLabelProvider createContentProvider() {
		return new ResolutionStyledLabelProvider(this);
	}

	@Override
	protected EditingSupport createEditingSupport(TreeViewer viewer) {
		return new ResolutionEditingSupport(this, viewer);
	}

	@Override
	protected int getColumnCount() {
		return 2;
	}

	public Map<String, ResolutionChoice> getChoicesByResourceId() {
		return choicesByResourceId;
	}

	final ResolutionChoice choiceFor(Object node) {
		if (node instanceof ResourceSection) {
			var item = (ResourceSection) node;
			// The field can only be null if this runs during the superclass constructor, before
			// field initializers.
			return choicesByResourceId == null ? ResolutionChoice.CANCEL : choicesByResourceId.getOrDefault(item.getKey(), ResolutionChoice.KEEP_EXISTING);
		}
		// Rows that are not resources, such as folders from the provider, get CANCEL and so show
		// empty labels.
		return ResolutionChoice.CANCEL;
	}

}
