/*
 * An encoder that normalises values before writing them, so documents that differ only in number
 * type, regex form or timestamp class encode alike. Wrapped values are unwrapped first. With
 * number conversion on, whole-valued doubles and all ints are written as longs. With tolerance on,
 * doubles are passed on as TolerantDouble for the parent encoder to collect.
 */
package t3.utils.bsoncompare;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;

import app.utils.RegexFlags;
import app.utils.document.ValueWrapper;

class NormalizingEncoder extends SpecialCollectingEncoder
{

	final boolean convertNumbers;

	final boolean useTolerance;
	final double tolerance;

	NormalizingEncoder( boolean convertNumbers, boolean useTolerance, double tolerance )
	{
		this.convertNumbers = convertNumbers;
		this.useTolerance = useTolerance;
		this.tolerance = tolerance;
	}

	@Override
	protected void _putObjectField( String k, Object o )
	{
		// Unwrapping first lets the branches below see the underlying value.
		if( o instanceof ValueWrapper ){
			ValueWrapper proxy = (ValueWrapper) o;
			o = proxy.getValue();
		}
		if( o instanceof BsonUndefined ){
			putUndefined( k );
		}else if( convertNumbers && o instanceof Number ){
			boolean done = false;
			if( o instanceof Double ){
				double d = (Double) o;
				long l = (long) d;
				// This holds when the double has no fractional part. For example, 3.0 is written
				// as 3L, while 3.5 falls through and is written as the Double.
				if( d == l ){
					putNumber( k, l );
					done = true;
				}
			}else if( o instanceof Integer ){
				Integer i = (Integer) o;
				// Widening to long means Integer 3 and Double 3.0 both reach putNumber as the same
				// long value.
				long l = ( (long) i );
				this.putNumber( k, l );
				done = true;
			}
			// Other Number types, and doubles with a fraction, are written unchanged.
			if( !done ){
				Number n = (Number) o;
				this.putNumber( k, n );
			}
		}else if( useTolerance && o instanceof Double ){
			double d = (Double) o;
			TolerantDouble tol = new TolerantDouble( d, tolerance );
			// TolerantDouble is a Matchable, so it is passed on for SpecialCollectingEncoder to
			// collect.
			super._putObjectField( k, tol );
		}else if( o instanceof BsonRegularExpression ){
			BsonRegularExpression re = (BsonRegularExpression) o;
			// The regex option string is turned into Pattern flags, so the value is encoded the
			// same way as a compiled Pattern.
			int flags = RegexFlags.toPatternFlags( re.getOptions() );
			Pattern compile = Pattern.compile( re.getPattern(), flags );
			super._putObjectField( k, compile );
		}else if( o instanceof BsonTimestamp){
			BsonTimestamp ts = (BsonTimestamp)o;
			// The value is converted to the legacy timestamp class, keeping both the time and the
			// increment.
			BSONTimestamp bts= new BSONTimestamp(ts.getTime(), ts.getInc());
			super._putObjectField( k, bts );
		}else{
			super._putObjectField( k,o );
		}
	}
}
