/*
 * Feeds a JFace tree viewer from DocNode arrays: the input array is the top level, each node's
 * children come from its child list, and the expand arrow follows isContainer rather than an
 * actual child count.
 */
package t3.eldanex.gui.merge;

import org.eclipse.jface.viewers.ITreeContentProvider;

import app.utils.document.DocNode;

class DocumentTreeContentProvider implements ITreeContentProvider {
 final FieldSelectionPage page;

 DocumentTreeContentProvider(FieldSelectionPage page) {
  this.page = page;
 }

 public Object[] getElements(Object o) {
  DocNode[] nodes = (DocNode[]) o;
  
  return (DocNode[]) o;
 }

 @Override
 public Object[] getChildren(Object o) {
  DocNode p = (DocNode) o;
  
  return ((DocNode) o).getChildren().toArray();
 }

 public Object getParent(Object o) {  
  return ((DocNode) o).getParent();
 }

 @Override
 public boolean hasChildren(Object o) {
  DocNode p = (DocNode) o;
  
  return ((DocNode) o).isContainer();
 }
}
