package app.utils;

import com.mongodb.client.model.Collation;

/**
 * Writes a find query as mongo shell code.
 */
public final class QueryCodeFormatter {

	private QueryCodeFormatter() {
	}

	/**
	 * The find on the collection with the query (all documents when blank) and projection, and
	 * only the cursor options that are set: sort, skip and limit above 0, disk use, collation.
	 */
	public static String formatFind(String collection, String query, String projection, String sort, int skip,
			int limit, boolean allowDiskUse, Collation collation) {
		StringBuilder code = new StringBuilder();
		code.append("db.getCollection(\"").append(collection.replace("\\", "\\\\").replace("\"", "\\\"")).append("\").find(");
		code.append(TextUtils.isBlank(query) ? "{}" : query.trim());
		if (!TextUtils.isBlank(projection)) {
			code.append(", ").append(projection.trim());
		}
		code.append(")");
		if (!TextUtils.isBlank(sort)) {
			code.append(".sort(").append(sort.trim()).append(")");
		}
		if (skip > 0) {
			code.append(".skip(").append(skip).append(")");
		}
		if (limit > 0) {
			code.append(".limit(").append(limit).append(")");
		}
		if (allowDiskUse) {
			code.append(".allowDiskUse(true)");
		}
		if (collation != null) {
			code.append(".collation(").append(collation.asDocument().toJson()).append(")");
		}
		return code.toString();
	}
}
