/*
 * Leaf node named "..." with no icon and no children; loadMore asks a Counter parent to advance by
 * 10.
 */
package app.query.tree;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import t3.utils.gui.images.IconName;

public class PlaceholderSection extends TreeNode {
    protected PlaceholderSection(TreeNode parent) {
        super(parent);
    }

    /**
     * Nothing to reload, since the node holds no state of its own.
     */
    @Override
    void refresh() {

    }

    @Override
    public String getName() {
        return "...";
    }

    @Override
    public IconName getIcon() {
        return null;
    }

    @Override
    public Collection getChildren() {
        return Collections.emptyList();
    }

    @Override
    public boolean shouldUseNameExpansionHack() {
        return false;
    }

    void loadMore() {
        // advance counter if available
        final TreeNode parent = getParent();
        // Any other parent type is ignored, so the call then does nothing.
        if (parent instanceof Counter p) {
            p.advance(10);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The name is always "...", so two placeholders are equal only when they share the very
        // same parent object.
        return getName().equals(((PlaceholderSection)o).getName()) && getParent() == ((PlaceholderSection)o).getParent();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getParent(), getClass(), getName());
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

}
