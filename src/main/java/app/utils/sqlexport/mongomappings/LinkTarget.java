package app.utils.sqlexport.mongomappings;

/**
 * A relationship that a value mapping can have; see {@link RelationshipType#isApplicableFor(Class)}.
 */
public interface LinkTarget extends Mapping {
}
