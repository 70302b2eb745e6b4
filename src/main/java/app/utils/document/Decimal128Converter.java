package app.utils.document;

import org.bson.types.Decimal128;

import com.thoughtworks.xstream.converters.basic.AbstractSingleValueConverter;

/**
 * XStream converter for a Decimal128 value of a node, registered by DocNode.registerConverters:
 * XStream has none that can write the type, so it is written as its number and parsed back.
 */
class Decimal128Converter extends AbstractSingleValueConverter {

	@Override
	public boolean canConvert(Class type) {
		return type == Decimal128.class;
	}

	@Override
	public Object fromString(String str) {
		return Decimal128.parse(str);
	}
}
