/*
 * A double that matches another TolerantDouble when NumberUtils2.almostEqual accepts the pair. Any
 * other Matchable never matches.
 */
package t3.utils.bsoncompare;

import app.utils.NumberUtils2;

public class TolerantDouble implements Matchable
{

	private double value;

	private double tolerance;

	public TolerantDouble( double value, double tolerance )
	{
		this.value = value;
		this.tolerance = tolerance;
	}

	@Override
	public boolean matches( Matchable other )
	{
		if( this == other ) return true;
		if( !( other instanceof TolerantDouble ) ) return false;
		TolerantDouble that = (TolerantDouble) other;
		// Only the receiver's tolerance is used, so a.matches(b) and b.matches(a) can differ when
		// the two tolerances differ.
		return NumberUtils2.almostEqual( this.value, that.value, tolerance );
	}

}
