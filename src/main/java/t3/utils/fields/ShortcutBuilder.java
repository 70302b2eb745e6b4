package t3.utils.fields;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Builder for specifying additional details before binding a {@link ShortcutAction}.
 */
public class ShortcutBuilder {

    final ShortcutTable table;
    private final KeyMatcher matcher;
    private Predicate condition;


    ShortcutBuilder(ShortcutTable table, KeyMatcher matcher) {
        this.table = table;
        // By default the binding always applies.
        this.condition = element -> true;
        this.matcher = matcher;
    }


    /**
     * Sets the predicate that determines whether the binding should be applied.
     */
    public ShortcutBuilder enabledWhen(Supplier<Boolean> enabled) {
        // This replaces any condition set earlier rather than combining with it.
        return withCondition(o -> enabled.get());
    }

    /**
     * The last call wins; conditions are not combined.
     */
    public ShortcutBuilder withCondition(Predicate condition) {
        this.condition = condition;
        return this;
    }

    /**
     * Binds the given runnable. The handler will always be consumed.
     * @param runnable action to be executed when the key stroke or accelerator has been pressed
     */
    public ShortcutHandle bindRunnable(Runnable runnable) {
        // The wrapper returns true, so a runnable binding always consumes the event.
        ShortcutHandle handle = new ShortcutHandle(table, matcher, condition, () -> {
            runnable.run();
            return true;
        });
        // The binding is live as soon as it is added. Registration order decides priority, because
        // the table uses the first match.
        table.bindings.add(handle);
        return handle;
    }

    /**
     * Binds the runnable with a callback for conditional execution.
     * @param handler action to be executed when the key stroke or accelerator has been pressed. <p> If the return
     *                value of the action is {@code true} the event is consumed, otherwise any other registered
     *                handlers for that keystroke also receive the same event.
     */
    public ShortcutHandle bind(ShortcutAction handler) {
        ShortcutHandle handle = new ShortcutHandle(table, matcher, condition, handler);
        table.bindings.add(handle);
        return handle;
    }
}
