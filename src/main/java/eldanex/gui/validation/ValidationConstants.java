package eldanex.gui.validation;

/**
 * Allowed validation level and validation action values.
 */
public class ValidationConstants {

    /**
     * Order matters: other code picks LEVELS[1] and ACTIONS[0] by index as defaults.
     */
    public static final String[] LEVELS = {"off", "strict", "moderate"};
    public static final String[] ACTIONS = {"error", "warn"};

    private ValidationConstants() {
    }
}
