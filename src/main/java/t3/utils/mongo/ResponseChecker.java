package t3.utils.mongo;

import org.bson.Document;

/**
 * Reads the outcome of a MongoDB command from its reply.
 */
public final class ResponseChecker {

	private ResponseChecker() {
	}

	/**
	 * Whether the reply reports success: its "ok" field is a number equal to 1 (servers send 1 or
	 * 1.0).
	 */
	public static boolean isOk(Document reply) {
		if (reply == null) {
			return false;
		}
		Object ok = reply.get("ok");
		return ok instanceof Number && ((Number) ok).doubleValue() == 1.0;
	}
}
