/*
 * Holds a valid flag and an optional message; the default is valid with no message.
 */
package t3.eldanex.gui.scripts;

import java.util.Optional;

public class ValidityMessage {

	public static ValidityMessage createDefault() {
		return new ValidityMessage(true, Optional.empty());
	}

	// Field names are referenced by the XStream aliases in ScriptJob.registerConverters
	private volatile boolean WZ;
	public Optional WY;

	public ValidityMessage(Boolean valid, Optional message) {

		this.WZ = valid;
		this.WY = message;
	}

	public boolean isValid() {

		return WZ;
	}

	public void setValid(Boolean valid) {

		this.WZ = valid;
	}

	public void setMessage(String message) {

		// A null message becomes empty, and getMessage then returns an empty string.
		this.WY = Optional.ofNullable(message);
	}

	public String getMessage() {

		return (String)WY.orElse("");
	}
}
