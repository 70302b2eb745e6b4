/*
 * Callback with one visit method that receives an EmbedTarget.
 */
package app.utils.sqlexport.mongomappings;

public interface MappingVisitor {
	public void visit(EmbedTarget target);
}
