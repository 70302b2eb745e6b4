/*
 * An iterator that forwards hasNext and next to a wrapped iterator while holding the container
 * that created it. remove is not overridden, so it keeps the interface default.
 */
package t3.utils.bsoncompare;

import java.util.Iterator;

class EntryIterator implements Iterator {
	final Iterator delegate;
	final DocumentContainer owner;

	EntryIterator(DocumentContainer owner, Iterator it)
	{
		this.owner = owner;
		this.delegate = it;
	}

	@Override
	public boolean hasNext()
	{
		return delegate.hasNext();
	}

	@Override
	public Object next()
	{
		return delegate.next();
	}
}
