package app.utils.sqlexport.mongomappings;

/**
 * Results are compared by identity, so checks must return and test against these shared constants.
 */
public abstract class MappingValidator {
    /**
     * Result signalling that the check passed.
     */
    public static final MappingCheckResult OK = new MappingCheckResult();
    public static final MappingCheckResult INVALID_NAME = new MappingCheckResult();

    /**
     * Error indicating a duplicate field name in the current context.
     */
    public static final MappingCheckResult DUPLICATE_NAME = new MappingCheckResult();

    public static final MappingCheckResult REJECTED = new MappingCheckResult();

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
    public MappingCheckResult validate(FieldMapping existingChild, FieldMapping newChild) {
        MappingCheckResult temp = owner.checkName(existingChild, newChild);
        if (temp != OK) {
            return temp;
        }
        return validateExtra(existingChild, newChild);
    }

    protected abstract MappingCheckResult validateExtra(FieldMapping existingChild, FieldMapping newChild);
}
