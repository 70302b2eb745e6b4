package t3.utils.security.secrets;

import java.util.Arrays;
import java.util.function.Consumer;

/**
 * A password kept as characters rather than a String, so it can be wiped. Readers get a copy
 * through useCharArray, which is wiped again once they are done.
 */
public final class ProtectedPassword {

    private final char[] chars;

    public ProtectedPassword(char[] chars) {
        this.chars = chars == null ? null : chars.clone();
    }

    /**
     * Hands a copy of the password to the consumer, or null when none is set.
     */
    public void useCharArray(Consumer<char[]> consumer) {
        if (chars == null) {
            consumer.accept(null);
            return;
        }
        char[] copy = chars.clone();
        try {
            consumer.accept(copy);
        } finally {
            Arrays.fill(copy, '\0');
        }
    }
}
