/*
 * Log entry pairing a message with an id whose meaning is set by a LogIdMode. Each factory method
 * picks the mode, and the private constructor refuses a null id for every mode except NONE.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Objects;

public class DMLogMessage {
	private final LogIdMode type;
	private final String id;
	private final String message;

	public static DMLogMessage create(LogIdMode type, String message, String id) {
		return new DMLogMessage(type, message, id);
	}

	public static DMLogMessage withDocId(String message, String docId) {
		return new DMLogMessage(LogIdMode.LOG_WITH_DOC_ID, message, docId);
	}

	public static DMLogMessage withFieldId(String message, String fieldId) {
		return new DMLogMessage(LogIdMode.LOG_WITH_FIELD_ID, message, fieldId);
	}

	public static DMLogMessage withoutId(String message) {
		return new DMLogMessage(LogIdMode.NONE, message, null);
	}

	private DMLogMessage(LogIdMode type, String message, String id) {
		// Only NONE may carry a null id, which withoutId relies on. For example, withDocId("x",
		// null) throws a NullPointerException naming the mode. The message itself is not checked.
		if (type != LogIdMode.NONE) {
			Objects.requireNonNull(id, String.format("id cannot be null for DMLogMessage of type %s", type.toString()));
		}
		this.type = type;
		this.message = message;
		this.id = id;
	}

	public LogIdMode getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public String getId() {
		return id;
	}
}
