/*
 * Functional interface turning an object into a JsonElement for JsonTypeAdapter.
 */
package t3.utils.json;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface JsonSerializeFunction {
	JsonElement serialize(Object obj);
}
