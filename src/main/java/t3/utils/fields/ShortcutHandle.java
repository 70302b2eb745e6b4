/*
 * Holds one registered shortcut: the table it belongs to, its key matcher, an extra condition on
 * the target element, and the action to run.
 */
package t3.utils.fields;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

/**
 * Represents a single binding in the associated binder.
 */
public class ShortcutHandle {

    final ShortcutTable table;
    final KeyMatcher matcher;
    private final Predicate condition;
    final ShortcutAction action;

    ShortcutHandle(ShortcutTable table, KeyMatcher matcher, Predicate condition, ShortcutAction action) {
        this.table = table;
        // Validate.notNull throws NullPointerException for a null condition or action. The matcher
        // is not checked here.
        Validate.notNull(condition);
        Validate.notNull(action);
        this.matcher = matcher;
        this.condition = condition;
        this.action = action;
    }


    final boolean test(Object element) {
        return condition.test(element);
    }
}
