package t3.utils.fields;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores shortcut handles in registration order and looks up the first one whose matcher and
 * condition both accept an event. Builders add the handles, and dispatch runs the action of that
 * single match.
 */
public class ShortcutTable {

    final List<ShortcutHandle> bindings = new ArrayList<>();

    public ShortcutBuilder create(KeyMatcher matcher) {
        return new ShortcutBuilder(this, matcher);
    }

    public ShortcutBuilder createForAccelerator(int stateMask, int keyCode) {
        return create(KeyStroke.of(stateMask, keyCode));
    }

    public ShortcutBuilder createForKeyCode(int keyCode) {
        return create(KeyStroke.ofKeyCode(keyCode));
    }

    public ShortcutBuilder createForBinding(CommandId binding) {
        return create(new KeyCombinationMatcher(binding));
    }

    private ShortcutHandle findEntry(int keyCode, int stateMask, Object element) {
        // The event key is uppercased the same way KeyStroke does, so 'a' and 'A' both match a
        // stroke registered with either.
        return bindings.stream().filter(binding -> binding.matcher.matches(ShortcutBinder.toUpperKey(keyCode), stateMask) && binding.test(element))
                        .findFirst().orElse(null);
    }

    public boolean hasEntry(int keyCode, int stateMask, Object element) {
        return findEntry(keyCode, stateMask, element) != null;
    }

    public boolean hasShortcut(int keyCode, int stateMask) {
        return hasEntry(keyCode, stateMask, null);
    }

    public void remove(ShortcutHandle binding) {
        // Removes by equality, which for ShortcutHandle is identity. A handle that is not in the
        // table is ignored.
        bindings.remove(binding);
    }


    public boolean dispatch(int keyCode, int stateMask, Object element) {
        ShortcutHandle binding = findEntry(keyCode, stateMask, element);
        if (binding != null) {
            // Only the first matching handle runs, and its return value decides whether the caller
            // treats the event as consumed.
            return binding.action.run();
        } else {
            return false;
        }
    }

    public boolean dispatchKey(int keyCode, int stateMask) {
        return dispatch(keyCode, stateMask, null);
    }
}
