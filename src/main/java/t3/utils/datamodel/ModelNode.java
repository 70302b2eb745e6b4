package t3.utils.datamodel;

/**
 * A node of a data model's tree: a join, a union of named fields or a column reference.
 */
public interface ModelNode {
}
