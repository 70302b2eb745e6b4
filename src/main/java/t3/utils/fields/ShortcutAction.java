package t3.utils.fields;

/**
 * A shortcut action that can decide whether the event should be consumed or also be passed along to other handlers.
 */
@FunctionalInterface
public interface ShortcutAction {

    /**
     * @return whether the event should be consumed, by preventing its further bubbling up to other handler.
     */
    boolean run();
}
