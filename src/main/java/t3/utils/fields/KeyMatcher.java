package t3.utils.fields;

/**
 * The key code is already upper-cased, and stateMask may still carry bits that are not modifiers.
 */
@FunctionalInterface
public interface KeyMatcher {

    /**
     * @param keyCode event's key value with {@link ShortcutBinder#toUpperKey} applied.
     */
    boolean matches(int keyCode, int stateMask);
}
