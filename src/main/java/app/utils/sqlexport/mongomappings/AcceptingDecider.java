package app.utils.sqlexport.mongomappings;

/**
 * A validator which accepts every child that passes the name checks.
 */
class AcceptingDecider extends MappingValidator {
    final ObjectMapping mappings;
    AcceptingDecider(ObjectMapping base, ObjectMapping nodeMappings) {
        super(nodeMappings);
        mappings = base;
    }

    /**
     * Adds no condition of its own, so only the name checks in validate can reject.
     */
    @Override
    protected MappingCheckResult validateExtra(FieldMapping child, FieldMapping newChild) {
        return MappingValidator.OK;
    }
}
