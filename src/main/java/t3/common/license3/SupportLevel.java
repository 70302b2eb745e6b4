/*
 * Support tiers for a licence; toDescriptionString gives display text, empty for UNDEFINED.
 */
package t3.common.license3;

public enum SupportLevel {
	UNDEFINED,
	PRIORITY,
	COMPLIMENTARY;

	public String toDescriptionString() {
		switch (this) {
			case PRIORITY:
				return "Priority Support";
			case COMPLIMENTARY:
				return "Basic Support";
			default:
				return "";
		}
	}
}
