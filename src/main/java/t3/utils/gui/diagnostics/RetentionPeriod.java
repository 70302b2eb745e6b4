/*
 * Holds a retention period as an amount and a PeriodUnit. It converts the period to and from the
 * stored text form "<amount>:<unit label>". The isDay and isMonth helpers compare a string against
 * the unit labels.
 */
package t3.utils.gui.diagnostics;

import org.apache.commons.lang3.StringUtils;

public class RetentionPeriod {
    private final int amount;
    private final PeriodUnit unit;

    public static boolean isDay(String str) {
        return PeriodUnit.DAY.getValue().equals(str);
    }

    public static boolean isMonth(String str) {
        return PeriodUnit.MONTH.getValue().equals(str);
    }

    public RetentionPeriod(int amount, PeriodUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public int getAmount() {
        return amount;
    }

    public PeriodUnit getUnit() {
        return unit;
    }

    /**
     * Uses the unit's label, so new RetentionPeriod(3, MONTH) gives "3:Month(s)", which parse
     * reads back as the same period.
     */
    public static String format(RetentionPeriod v) {
        return v.amount + ":" + v.unit.getValue();
    }

    // Parses "<amount>:<unit>"; an unknown unit falls back to days.
    public static RetentionPeriod parse(String limit) {
        // Null, empty or whitespace-only input gives null rather than a period.
        if (StringUtils.isBlank(limit)) return null;

        final int colon = limit.indexOf(":");
        // Input without a colon makes substring throw StringIndexOutOfBoundsException, and a
        // non-numeric amount such as "x:Day(s)" throws NumberFormatException.
        final int amount = Integer.parseInt(limit.substring(0, colon));
        final PeriodUnit unit = PeriodUnit.fromString(limit.substring(colon + 1))
                .orElse(PeriodUnit.DAY);
        return new RetentionPeriod(amount, unit);
    }
}
