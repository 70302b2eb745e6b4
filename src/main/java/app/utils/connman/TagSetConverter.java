/*
 * XStream converter that writes a MongoDB TagSet as a flat sequence of its Tag items, using the
 * collection converter's per-item handling, and reads the sequence back into a list to build a new
 * TagSet. It accepts TagSet and any subclass, but unmarshalling always produces a plain TagSet.
 */
package app.utils.connman;

import com.mongodb.Tag;
import com.mongodb.TagSet;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.collections.AbstractCollectionConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.List;

public class TagSetConverter extends AbstractCollectionConverter {

	public TagSetConverter(Mapper mapper) {
		super(mapper);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return type != null && TagSet.class.isAssignableFrom(type);
	}

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		TagSet ts= (TagSet) source;
		ts.iterator().forEachRemaining(t -> writeCompleteItem(t, context, writer));
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		List<Tag> tags= new ArrayList<>();
		while(reader.hasMoreChildren()) {
			// Each child element is decoded as one complete item; passing null means no enclosing
			// collection is given to the item reader.
			Tag t= (Tag) readCompleteItem(reader, context, null);
			tags.add(t);
		}
		return new TagSet(tags);
	}

}
