/*
 * Maps a value's runtime class to the Converter that wraps it. The table is filled once at class
 * load with converters for ArrayList and Document.
 */
package t3.utils.bsoncompare;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import org.bson.Document;

public class ConverterRegistry {
	private static Map converters;
	static {
		ImmutableMap.Builder<Class,Converter> b = ImmutableMap.builder();
		b.put( ArrayList.class, new ListConverter() );
		b.put( Document.class, new DocumentConverter() );
		converters = Maps.newHashMap( b.build() );
	}
	public static Converter forClass( Class c ){
		// The lookup uses exact class equality, so a subclass or any other List type gets null.
		return (Converter) converters.get( c );
	}
}
