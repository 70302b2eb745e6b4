/*
 * Feeds a flat viewer: the constructor fills the inherited item list from each pair's first
 * section, and every element is reported as a leaf with no parent or children.
 */
package app.share.ui;

import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.query.tree.AbstractChildListProvider;
import app.query.tree.ResourceSection;

class ShareItemTreeProvider extends AbstractChildListProvider
{

	public ShareItemTreeProvider(List<Pair<ResourceSection, ResourceSection>> resources)
	{
		resources.forEach(resource ->
		{
			SharedItem item = resource.getFirst().getResource();
			// Pairs whose first section has no resource add nothing; the second section of each
			// pair is not read.
			if (item != null)
				items.add(item.createResourceRef(null));
		});
	}

	public Object[] getElements(Object input)
	{
		if (input instanceof List<?>)
			return ((List<?>) input).toArray();

		return new Object[] {};
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		return new Object[] {};
	}

	public Object getParent(Object element)
	{
		return null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		return false;
	}

}
