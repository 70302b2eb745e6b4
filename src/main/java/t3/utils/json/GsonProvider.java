/*
 * Lazily builds and caches one shared Gson that serializes only @Expose-annotated fields, writes
 * Instant as epoch milliseconds and ObjectId as its hex string, and reads both back the same way.
 */
package t3.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;

import java.time.Instant;

import org.bson.types.ObjectId;

public class GsonProvider {

	private static Gson gson;

	/**
	 * Being synchronized, concurrent first calls build only one instance.
	 */
	public static synchronized Gson getGson() {
		if (gson == null) {
			gson = new GsonBuilder()
					.excludeFieldsWithoutExposeAnnotation()
					.registerTypeAdapter(
							Instant.class,
							JsonAdapters.createAdapter(
									obj -> new JsonPrimitive(((Instant) obj).toEpochMilli()),
									json -> Instant.ofEpochMilli(json.getAsLong())
							)
					)
					.registerTypeAdapter(
							ObjectId.class,
							JsonAdapters.createAdapter(
									obj -> new JsonPrimitive(((ObjectId) obj).toHexString()),
									json -> new ObjectId(json.getAsString())
							)
					)
					.create();
		}
		return gson;
	}

}
