/*
 * Tree node that pairs a category descriptor with its preference page, a parent link and a list of
 * children. Children are built first, and the parent's constructor then points each child's parent
 * back at itself, so a node's parent stays null until the node is passed into another node's
 * constructor.
 */
package t3.utils.gui.license.profile;

import java.util.Collections;
import java.util.List;

import t3.utils.gui.diagnostics.FilterablePanel;

public class CategoryNode {
    private CategoryDescriptor category;
    private FilterablePanel page;
    private CategoryNode parent;
    private List children;

    public CategoryNode(CategoryDescriptor category, FilterablePanel page) {
        // Leaves get an immutable empty list, so getChildren never returns null for them and
        // callers can loop over it directly.
        this(category, page, Collections.emptyList());
    }

    public CategoryNode(CategoryDescriptor category, FilterablePanel page, List children)
    {
        this.category = category;
        this.page = page;
        this.parent = null;

        for(CategoryNode s: (List<CategoryNode>) children)
        {
            s.setParent(this);
        }
        this.children = children;
    }

    public CategoryDescriptor getCategory(){
        return category;
    }
    public String getName() {
        return category.getCategoryName();
    }
    public String getDisplayString() {
        return category.getDisplayString();
    }

    public FilterablePanel getPage() {
        return page;
    }

    public boolean hasChildren() {
        return children != null && !children.isEmpty();
    }

    public List getChildren() {
        return children;
    }

    public boolean hasParent(){
        return this.parent!=null;
    }
    public CategoryNode getParent(){
        return this.parent;
    }

    public void setParent(CategoryNode parent){
        this.parent = parent;
    }

}
