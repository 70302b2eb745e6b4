/*
 * Tree viewer whose isSameSelection compares a list of elements with tree items as sets of tree
 * paths, so their order does not matter.
 */
package app.eldanex.gui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Tree;

class TreeSelectionMatcher extends FilterableTreeViewer
{
	final ExportTreeViewer context;

	TreeSelectionMatcher(ExportTreeViewer context, Tree tree)
	{
		super(tree);
		this.context = context;
	}

	protected boolean isSameSelection(List list, Item items[])
	{
		int size = list.size();
		// Different sizes return at once, before any tree path is computed.
		if (size != items.length)
		{
			return false;
		}

		// A capacity of about twice the size keeps the set under the default load factor, so it
		// does not rehash while being filled.
		Set set = new HashSet(size * 2 + 1);
		for (Iterator iterator = list.iterator(); iterator.hasNext();)
		{
			set.add(getTreePathFromItem((Item) iterator.next()));
		}

		for (int i = 0; i < items.length; i++)
		{
			// Any item without data, or whose path is not among the list's paths, makes the
			// selections differ.
			if (items[i].getData() == null || !set.contains(getTreePathFromItem(items[i])))
			{
				return false;
			}
		}

		return true;
	}
}
