/*
 * XStream converter that writes Settings as a VERSION node, then colorMap, then defaultRGB and
 * lastSeen when they are set, and reads that shape back. Unmarshalling reads and discards the
 * first child, so the version node must come first. After that it fills fields by node name, skips
 * unknown names and leaves absent fields at their Settings defaults.
 */
package app.utils.connman;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.time.Instant;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

public class SettingsConverter implements Converter {

	@Override
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		Settings s= (Settings) source;
		writer.startNode("VERSION");
		writer.setValue(Settings.FORMAT_VERSION.toString());
		writer.endNode();
		writer.startNode("colorMap");
		context.convertAnother(s.colorMap);
		writer.endNode();
		if (s.defaultRGB != null) {
			writer.startNode("defaultRGB");
			context.convertAnother(s.defaultRGB);
			writer.endNode();
		}
		if (s.lastSeen != null) {
			writer.startNode("lastSeen");
			// The instant is stored as its ISO-8601 text, which Instant.parse reads back in
			// unmarshal.
			context.convertAnother(s.lastSeen.toString());
			writer.endNode();
		}
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Settings settings= new Settings();
		// The first child is taken to be the version node; its value is read and discarded without
		// being checked.
		reader.moveDown();
		reader.getValue();
		reader.moveUp();
		while(reader.hasMoreChildren()) {
			reader.moveDown();
			// Node names not listed fall through the switch and are skipped, and reader.moveUp
			// still returns to the parent level.
			switch(reader.getNodeName()) {
			case "colorMap":
				settings.colorMap= (Map) context.convertAnother(settings, Map.class);
				break;
			case "defaultRGB":
				settings.defaultRGB= (RGB) context.convertAnother(settings, RGB.class);
				break;
			case "lastSeen":
				settings.lastSeen= Instant.parse((String) context.convertAnother(settings, String.class));				
				break;
			}
			reader.moveUp();
		}
		return settings;
	}

	@Override
	public boolean canConvert(Class type) {
		return type.equals(Settings.class);
	}

}
