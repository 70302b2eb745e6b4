package app.utils.sqlexport.mongomappings;

/**
 * Results are compared by identity, so checks must return and test against these shared constants.
 */
public abstract class MappingValidator {
    /**
     * Result signalling that the check passed.
     */
    public static final ScalarField OK = new ScalarField();
    public static final ScalarField INVALID_NAME = new ScalarField();

    /**
     * Error indicating a duplicate field name in the current context.
     */
    public static final ScalarField DUPLICATE_NAME = new ScalarField();

    public static final ScalarField REJECTED = new ScalarField();

    private final FieldMappingGroup owner;

    public MappingValidator(FieldMappingGroup node) {
        this.owner = node;
    }

    protected FieldMappingGroup getOwner() {
        return owner;
    }

    /**
     * Checks whether a child CAN be accepted (without saving)
     */
    public ScalarField validate(FieldMapping existingChild, FieldMapping newChild) {
        ScalarField temp = owner.checkName(existingChild, newChild);
        if (temp != OK) {
            return temp;
        }
        return validateExtra(existingChild, newChild);
    }

    protected abstract ScalarField validateExtra(FieldMapping existingChild, FieldMapping newChild);
}
