/*
 * A Container over an ArrayList. Size and iteration come straight from the list, so callers see
 * its order and its current contents.
 */
package t3.utils.bsoncompare;

import java.util.ArrayList;
import java.util.Iterator;

class ListContainer implements Container
{
	final ArrayList list;
	final ListConverter factory;

	ListContainer(ListConverter converter, ArrayList list)
	{
		this.factory = converter;
		this.list = list;
	}

	@Override
	public int getSize()
	{
		return list.size();
	}

	@Override
	public Iterator iterator()
	{
		return list.iterator();
	}
}
