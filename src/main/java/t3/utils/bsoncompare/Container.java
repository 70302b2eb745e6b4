/*
 * An iterable view over a converted value that also reports its element count.
 */
package t3.utils.bsoncompare;

public interface Container extends Iterable
{

	int getSize();

}
