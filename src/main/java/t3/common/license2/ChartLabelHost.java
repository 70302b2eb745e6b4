package t3.common.license2;

import java.util.HashMap;
import java.util.Map;

import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.MapConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Stores a {@link LicenseSummary} as the map of its set fields (see toMap), each entry with its
 * value's type, and reads it back through fromMap.
 */
class ChartLabelHost extends MapConverter {

	ChartLabelHost(Mapper mapper) {
		super(mapper);
	}

	@Override
	public boolean canConvert(Class type) {
		return type == LicenseSummary.class;
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		super.marshal(((LicenseSummary) source).toMap(), writer, context);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Map map = new HashMap();
		populateMap(reader, context, map);
		return LicenseSummary.fromMap(map);
	}
}
