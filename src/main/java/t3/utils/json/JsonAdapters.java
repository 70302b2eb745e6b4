/*
 * Static Gson helpers that read an optional member and wrap serialize and deserialize functions
 * into a JsonTypeAdapter.
 */
package t3.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class JsonAdapters {

	public static JsonElement getOptionalMember(JsonObject obj, String memberName) {
		JsonElement elem = obj.get(memberName);
		// An absent member and an explicit JSON null both yield null.
		return (elem == null || elem.isJsonNull())
				? null
				: elem;
	}

	public static JsonTypeAdapter createAdapter(JsonSerializeFunction serializer, JsonDeserializeFunction deserializer) {
		return new JsonTypeAdapter(serializer, deserializer);
	}

}
