/*
 * Units for a retention period, each tied to the label text used to show and parse it.
 */
package t3.utils.gui.diagnostics;

import java.util.Optional;

public enum PeriodUnit {
    DAY("Day(s)"), MONTH("Month(s)");

    final String value;

    PeriodUnit(String value) {
        this.value = value;
    }

    /**
     * Matches the label exactly and case-sensitively: "Month(s)" gives MONTH, while "month" or
     * null gives an empty Optional.
     */
    public static Optional<PeriodUnit> fromString(String input) {
        for (PeriodUnit next : values()) {
            if (next.value.equals(input)) {
                return Optional.of(next);
            }
        }
        return Optional.empty();
    }

    public String getValue() {
        return value;
    }
}
