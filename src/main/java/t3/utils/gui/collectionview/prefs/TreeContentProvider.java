/*
 * Feeds the shortcuts tree from the editor's category and command lists. Categories with no parent
 * are the roots. A category's children are its subcategories followed by its commands. Commands
 * are leaves. Parent links are matched by reference, not by equals.
 */
package t3.utils.gui.collectionview.prefs;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.fields.CommandId;
import t3.utils.fields.ShortcutCategory;

public class TreeContentProvider implements ITreeContentProvider {

    final ShortcutsEditor owner;

    public TreeContentProvider(ShortcutsEditor owner) {
        this.owner = owner;
    }

    @Override
    public Object[] getChildren(Object element) {
        if (element instanceof ShortcutCategory) {
            // The subcategories come first, then the commands, each in the editor's list order.
            // The filters compare by reference, so an equal but distinct parent object does not
            // match.
            return ArrayUtils.addAll(
                owner.getCategories().stream().filter(x -> x.getParent() == element).toArray(),
                owner.getCommands().stream().filter(x -> x.getCategory() == element).toArray());
        }
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        // A command's parent is its category, and a category's parent is its parent category,
        // which is null for a root.
        if (element instanceof CommandId) {
            return ((CommandId)element).getCategory();
        } else if (element instanceof ShortcutCategory) {
            return ((ShortcutCategory) element).getParent();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        // Every category reports children even when it has none, so an empty category still shows
        // an expand control.
        return element instanceof ShortcutCategory;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The viewer input is ignored; the roots always come from the editor's categories.
        return owner.getCategories().stream()
            .filter(x -> x.getParent() == null)
            .toArray(ShortcutCategory[]::new);
    }
}
