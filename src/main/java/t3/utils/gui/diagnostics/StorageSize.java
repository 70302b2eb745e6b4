/*
 * Holds a size limit as an amount and a SizeUnit, and converts it to bytes. It also converts the
 * limit to and from the text form "<amount>:<unit>", and can check a string against the MB and GB
 * unit values.
 */
package t3.utils.gui.diagnostics;

import org.apache.commons.lang3.StringUtils;

public class StorageSize {
    final long amount;
    final SizeUnit unit;

    public static boolean isMegabytes(String size) {
        return SizeUnit.MB.getValue().equals(size);
    }

    public static boolean isGigabytes(String size) {
        return SizeUnit.GB.getValue().equals(size);
    }

    public StorageSize(int amount, SizeUnit unit) {
        this.amount = amount;
        this.unit = unit;
    }

    public long getAmount() {
        return amount;
    }

    public SizeUnit getUnit() {
        return unit;
    }

    /**
     * The amount is a long, so the product is computed in long arithmetic: 512 MB gives 536870912
     * and 2 GB gives 2147483648. Any unit other than MB or GB throws.
     */
    public long toBytes() {
        if (this.unit == SizeUnit.MB) {
            return amount * 1024 * 1024;
        }
        if (this.unit == SizeUnit.GB) {
            return amount * 1024 * 1024 * 1024;
        }
        throw new RuntimeException("Unknown Measure type: " + this.unit);
    }

    public static String format(StorageSize size) {
        return size.amount + ":" + size.unit;
    }

    // Parses "<amount>:<unit>"; an unknown unit falls back to megabytes.
    public static StorageSize parse(String limit) {
        // Null or blank input gives null; input without a colon throws
        // StringIndexOutOfBoundsException, and a non-numeric amount throws NumberFormatException.
        if (StringUtils.isBlank(limit)) return null;
        final int colon = limit.indexOf(":");
        final int amount = Integer.parseInt(limit.substring(0, colon));
        final SizeUnit unit = SizeUnit.fromString(limit.substring(colon + 1))
                .orElse(SizeUnit.MB);
        return new StorageSize(amount, unit);
    }
}
