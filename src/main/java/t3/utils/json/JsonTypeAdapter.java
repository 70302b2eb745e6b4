/*
 * Adapts two plain functions to Gson's serializer and deserializer interfaces, so that one object
 * can be registered for a type. Each callback forwards only the value and ignores the Type and
 * context that Gson passes.
 */
package t3.utils.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JsonTypeAdapter implements JsonDeserializer<Object>, JsonSerializer<Object> {
	
	private final JsonSerializeFunction serializer;
	private final JsonDeserializeFunction deserializer;
	
	public JsonTypeAdapter(JsonSerializeFunction serializer, JsonDeserializeFunction deserializer) {
		this.serializer = serializer;
		this.deserializer = deserializer;
	}

	/**
	 * The context is dropped, so serializer functions cannot hand nested values back to Gson.
	 */
	@Override
	public JsonElement serialize(Object obj, Type t, JsonSerializationContext context) {
		return serializer.serialize(obj);
	}

	@Override
	public Object deserialize(JsonElement json, Type t, JsonDeserializationContext context) throws JsonParseException {
		return deserializer.deserialize(json);
	}
}
