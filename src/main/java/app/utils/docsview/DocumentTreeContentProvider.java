package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.utils.document.ArrayField;
import app.utils.document.DocObject;
import app.utils.document.DocNode;
import app.utils.document.RichDocument;
import app.utils.document.RootNode;
import app.utils.document.TopLevelNode;

/**
 * Feeds the document tree. Children are shown one page at a time through a NodePager kept on each
 * node, and an optional filter can hide DocNode children.
 */
public class DocumentTreeContentProvider implements ITreeContentProvider {
  
  private boolean flat = false;
  private Predicate filter;
  
  /**
   * Returns all children, before paging and filtering. Flat mode uses flatChildren() for root and
   * object nodes. Unknown elements get an empty array.
   */
  private Object[] childrenOf(Object inputElement) {
    if (inputElement instanceof RootNode) {
      RootNode root = (RootNode)inputElement;
      if (root.isDirty()) {
        if (flat) {
          return root.flatChildren();
        } else {
          return root.getChildren().toArray();
        }
      } else {
        // This placeholder is a plain string. The filter always keeps it, hasChildren reports none
        // for it, and it never becomes the pager's last shown node.
        return new String [] { "loading..." };
      }
    } 
    else if (inputElement instanceof DocObject) {
      DocObject object = (DocObject)inputElement;
      if (flat) {
        return object.flatChildren();
      } else {
        return object.getChildren().toArray();
      }
    } 
    else if (inputElement instanceof ArrayField) {
      return ((ArrayField)inputElement).getElements().toArray();
    } 
    else if (inputElement instanceof RichDocument) {
      return ((RichDocument)inputElement).getEntries().toArray(); 
    }
    return new DocNode [0];
  }


  @Override
  public Object[] getChildren(Object parentElement) {    
    if(!(parentElement instanceof DocNode)) {
      return new Object[0];
    }
    
    // get the pager for this node
    NodePager j = moreNodeFor((DocNode)parentElement);
        
    // get the full list of children
    Object[] os = applyFilter(childrenOf(parentElement));
    // At most pageSize() children are kept. For example, 250 children with a page size of 100 give
    // 100 rows plus the pager row.
    List list = Arrays.asList(os)
        .stream()
        .limit(j.pageSize())
        .collect(Collectors.toList());
    
    // sync the node cursor
    if (!list.isEmpty()) {
      // The pager records the last DocNode shown. A placeholder string in that spot leaves
      // the record unchanged.
      Object last = list.get(list.size() - 1);
      if (last instanceof DocNode) {
        j.setLastShown((DocNode)last);
      }
    }
    
    // add the pager to the result if there are more nodes to show
    if (list.size() < os.length) {
      // The pager row is added only when some children were cut off.
      list.add(j);
    }
    
    // return result
    return list.toArray();
  }
    

  /**
   * One pager per node, created on first use and stored as an extension, so its state survives
   * repeated getChildren calls.
   */
  private NodePager moreNodeFor(DocNode sec) {
    return (NodePager)sec.getOrCreateExtension(
        NodePager.class, 
        () -> new NodePager(sec));
  }


  @Override
  public Object getParent(Object element) {
    // A pager row's parent is the node it pages.
    if (element instanceof NodePager) {
      return ((NodePager)element).getOwner();
    }
    else if (element instanceof DocNode) {
      DocNode sec = ((DocNode)element).getParent();
      // Children of a TopLevelNode report no parent, so they act as roots of the viewer.
      if (sec instanceof TopLevelNode) {
        return null;
      } else {
        return sec;        
      }
    }
    return null;
  }


  @Override
  public boolean hasChildren(Object element) {
    // Root nodes always show an expand arrow, even before their children arrive.
    if (element instanceof RootNode) {
      return true;
    }
    else if (element instanceof DocNode) {
      return ((DocNode)element).isContainer();
    }
    else if (element instanceof RichDocument) {
      return !((RichDocument)element).getEntries().isEmpty();
    }
    else {
      return false;
    }  
  }


  @Override
  public Object[] getElements(Object inputElement) {
    if (inputElement instanceof RichDocument) {
      RichDocument n2t = (RichDocument)inputElement;
      // When the first entry is a TopLevelNode, only that entry's root is shown and the other
      // entries are not.
      if (n2t.getEntry(0) instanceof TopLevelNode) {
        return new Object[]{ ((TopLevelNode)n2t.getEntry(0)).getRoot() };
      } 
      return ((RichDocument)inputElement).getEntries().toArray();
    }
    else if (inputElement instanceof ArrayList) {
      return ((ArrayList)inputElement).toArray();
    }
    else if (inputElement instanceof RootNode[]) {
      return (RootNode[])inputElement;
    } 
    else if (inputElement instanceof DocNode[]) {
      return (DocNode[])inputElement;
    }
    return new Object[0];
  }

  @Override
  public void dispose() {

  }

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

    
  }


  public boolean getFlat() {
    return flat;
  }


  public void setFlat(boolean b) {
    this.flat = b;
  }

 
  public void setFilter(Predicate filter) {
    this.filter = filter;
  }
  
  /**
   * Only DocNode items are tested, so pager rows and strings always pass. With no filter, the
   * input array is returned as is.
   */
  private Object[] applyFilter(Object[] nodes) {
    if (filter == null)
      return nodes;
    return Arrays.asList(nodes)
        .stream()
        .filter(o -> {
          boolean accept = true; 
          if (o instanceof DocNode) {
            accept = filter.test((DocNode)o);
          }
          return accept;
        })
        .collect(Collectors.toList())
        .toArray();
  }

}
