package app.utils.connman;

import java.time.Instant;

import t3.utils.time.TimeFormatter;

/**
 * When a resource was last changed, as the resource trees show it.
 */
public final class ModifiedDate {

	private final Instant instant;

	private ModifiedDate(Instant instant) {
		this.instant = instant;
	}

	/**
	 * @param instant the time of the change; null when it is not known
	 */
	public static ModifiedDate of(Instant instant) {
		return new ModifiedDate(instant);
	}

	/** The time as the trees show it. */
	@Override
	public String toString() {
		return TimeFormatter.format(instant);
	}
}
