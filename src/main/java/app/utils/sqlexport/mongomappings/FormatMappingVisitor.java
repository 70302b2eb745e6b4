/*
 * Callback with one visit method that receives a LinkTarget.
 */
package app.utils.sqlexport.mongomappings;

public interface FormatMappingVisitor {
	public void visit(LinkTarget target);
}
