/*
 * Functional interface turning a JsonElement into an object for JsonTypeAdapter.
 */
package t3.utils.json;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface JsonDeserializeFunction {
	Object deserialize(JsonElement json);
}
