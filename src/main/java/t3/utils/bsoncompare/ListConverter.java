/*
 * Casts the value to an ArrayList and wraps it in a ListContainer; any other type throws
 * ClassCastException.
 */
package t3.utils.bsoncompare;

import java.util.ArrayList;

public class ListConverter implements Converter
{
	@Override
	public Container convert(Object value)
	{
		ArrayList<Object> d = (ArrayList<Object>) value;
		return new ListContainer(this, d);
	}
}
