package t3.utils.plan.ui.nodes;

/**
 * Sizes of plan view elements that follow a count.
 */
public class CountSizes {

    /**
     * Decimal digits of count; 0 for zero or an unknown (negative) count.
     */
    public static int countDigits(long count) {
        return count <= 0 ? 0 : Long.toString(count).length();
    }
}
