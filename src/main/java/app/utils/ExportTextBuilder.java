package app.utils;

import com.mongodb.client.model.Collation;

/**
 * The shell code of a query, as shown with an export of its documents and copied to the
 * clipboard.
 */
public final class ExportTextBuilder {

	private ExportTextBuilder() {
	}

	/**
	 * A find query, e.g. {@code db.getCollection("users").find({age: 1}).sort({name: 1}).limit(10)}.
	 * An empty projection or sort, a skip or limit of 0, allowDiskUse false and a null collation are
	 * left out.
	 */
	public static String build(String collectionName, String filter, String projection, String sort, int skip,
			int limit, boolean allowDiskUse, Collation collation) {
		StringBuilder code = new StringBuilder(collection(collectionName)).append(".find(")
				.append(isEmpty(filter) ? "{}" : filter);
		if (!isEmpty(projection)) {
			code.append(", ").append(projection);
		}
		code.append(")");
		if (!isEmpty(sort)) {
			code.append(".sort(").append(sort).append(")");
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
			code.append(".collation(").append(DocumentUtils.collationToText(collation)).append(")");
		}
		return code.toString();
	}

	/**
	 * An aggregation, e.g. {@code db.getCollection("users").aggregate([...], {allowDiskUse: true})};
	 * its flags, when it has any, follow as a comment.
	 */
	public static String build(String collectionName, String pipeline, String options, String flags) {
		StringBuilder code = new StringBuilder(collection(collectionName)).append(".aggregate(")
				.append(isEmpty(pipeline) ? "[]" : pipeline);
		if (!isEmpty(options)) {
			code.append(", ").append(options);
		}
		code.append(")");
		if (flags != null && !flags.isBlank()) {
			code.append(" // ").append(flags);
		}
		return code.toString();
	}

	private static String collection(String collectionName) {
		return "db.getCollection(\"" + collectionName.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
	}

	/** Blank text and an empty document count as not given. */
	private static boolean isEmpty(String json) {
		return json == null || json.isBlank() || json.replaceAll("\\s", "").equals("{}");
	}
}
