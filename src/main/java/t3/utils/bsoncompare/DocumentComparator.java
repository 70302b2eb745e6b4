/*
 * Decides whether two BSON documents are equal regardless of key order, optionally treating
 * integral numbers as equal and doubles as equal within a tolerance. Both documents are
 * deep-copied with keys sorted at every nesting level, then encoded by one shared
 * NormalizingEncoder. The two byte arrays must match exactly, and any values the encoder set aside
 * as Matchable are then compared pairwise in encoding order.
 */
package t3.utils.bsoncompare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.bson.BasicBSONObject;
import org.bson.Document;

import app.comparison.ComparisonConfig;

public class DocumentComparator
{

	private DocumentComparator()
	{

	}

	public static boolean isEqual( Document a, Document b )
	{
		// A null config turns off number conversion and tolerance, so values must encode to
		// identical bytes.
		return isEqualWith( a, b, null );
	}

	public static boolean isEqualWith( Document a, Document b, ComparisonConfig context )
	{
		// Both documents are key-sorted and encoded to BSON; values that need tolerant
		// matching are collected by the encoder and compared one by one afterwards.
		if( a == null && b == null ) return true;
		if( a == null || b == null ) return false;
		Set<String> as = a.keySet();
		Set<String> bs = b.keySet();
		// Only the top-level key sets are checked here as a quick rejection; differences in nested
		// keys show up in the encoded bytes.
		if( !Objects.equals( as, bs ) ){
			return false;
		}
		NormalizingEncoder enc;
		byte[] encodedA;
		byte[] encodedB;
		List<Matchable> collectedA;
		List<Matchable> collectedB;
		{
			boolean convertInts = context != null && context.isNumbersEqual();
			boolean useTolerance = context != null && context.isCompareFloatsWithTolerance();
			double tolerance = context == null ? 0d : context.getFloatComparisonTolerance();
			enc = new NormalizingEncoder( convertInts, useTolerance, tolerance );
		}
		{
			Document sortedA = sortedCopy( a );
			encodedA = enc.encode( new BasicBSONObject( sortedA ) );
			// encode replaces the collected list on every call, so A's list must be captured
			// before B is encoded.
			collectedA = enc.collected;
		}
		{
			Document sortedB = sortedCopy( b );
			encodedB = enc.encode( new BasicBSONObject( sortedB ) );
			collectedB = enc.collected;
		}
		// Each Matchable is written into the bytes as its index in the collected list, so equal
		// bytes also mean both sides hold tolerant values at the same positions.
		if( !Arrays.equals( encodedA, encodedB ) ) return false;
		if( collectedA.size() != collectedB.size() ) return false;
		for( int i = 0; i < collectedA.size(); i++ ){
			Matchable itA = collectedA.get( i );
			Matchable itB = collectedB.get( i );
			if( !itA.matches( itB ) ) return false;
		}
		return true;
	}

	private static Document sortedCopy( Document a )
	{
		Document clone = new Document();
		// The TreeSet sorts keys in natural String order, for example {b, a} becomes {a, b}, so
		// insertion order cannot change the encoding.
		Set<String> keys = new TreeSet<>( a.keySet() );
		for( String key : keys ){
			Object value = a.get( key );
			clone.put( key, copyValue( value ) );
		}
		return clone;
	}

	/**
	 * Documents are copied with sorted keys and Lists are copied element by element in their
	 * original order; any other value is shared, not copied.
	 */
	private static Object copyValue( Object value )
	{
		Object x;
		if( value instanceof Document ){
			Document d = (Document) value;
			x = sortedCopy( d );
		}else if( value instanceof List ){
			List list = (List) value;
			x = copyList( list );
		}else{
			x = value;
		}
		return x;
	}

	private static List copyList( List value )
	{
		ArrayList<Object> copy = new ArrayList<>( value.size() );
		for( Object o : value ){
			copy.add( copyValue( o ) );
		}
		return copy;
	}

}
