/*
 * A value compared by its own match rule rather than by its encoded bytes.
 */
package t3.utils.bsoncompare;

public interface Matchable
{
	boolean matches(Matchable other);
}
