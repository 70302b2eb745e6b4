/*
 * Matches a key event against each combination the command currently returns, so changing its
 * combinations takes effect without creating a new matcher.
 */
package t3.utils.fields;

class KeyCombinationMatcher implements KeyMatcher {

    private final CommandId binding;

    KeyCombinationMatcher(CommandId binding) {
        this.binding = binding;
    }

    @Override
    public boolean matches(int keyCode, int stateMask) {
        return binding.getKeyCombinations().stream().anyMatch(keyStroke -> keyStroke.matches(keyCode, stateMask));
    }

    @Override
    public String toString() {
        return binding.name() + " (" + binding.formatKeyCombinations() + ")";
    }
}
