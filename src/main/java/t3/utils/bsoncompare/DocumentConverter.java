/*
 * Casts the value to Document and wraps it in a DocumentContainer; any other type throws
 * ClassCastException.
 */
package t3.utils.bsoncompare;

import org.bson.Document;

public class DocumentConverter implements Converter
{
	@Override
	public Container convert(Object value)
	{
		Document d = (Document) value;
		return new DocumentContainer(this, d);
	}
}
