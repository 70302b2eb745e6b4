package app.utils.sqlexport.mongomappings;

/**
 * A relationship that a document or array mapping can have; see
 * {@link RelationshipType#isApplicableFor(Class)}.
 */
public interface EmbedTarget extends Mapping {
}
