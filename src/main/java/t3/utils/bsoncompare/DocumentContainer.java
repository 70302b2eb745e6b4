/*
 * A Container over a Document whose iteration yields the document's map entries in the document's
 * own order. The entries come through an EntryIterator that keeps a reference back to this
 * container.
 */
package t3.utils.bsoncompare;

import java.util.Iterator;

import org.bson.Document;

class DocumentContainer implements Container
{
	final Document document;
	final DocumentConverter factory;

	DocumentContainer(DocumentConverter converter, Document d)
	{
		this.factory = converter;
		this.document = d;
	}
	@Override
	public int getSize()
	{
		return document.size();
	}
	@Override
	public Iterator iterator()
	{
		final Iterator it = document.entrySet().iterator();
		return new EntryIterator( this,it );
	}
}
