/*
 * Wraps a raw value in a Container; the shown implementations cast the value to their own type.
 */
package t3.utils.bsoncompare;

public interface Converter
{
	Container convert(Object value);

}
