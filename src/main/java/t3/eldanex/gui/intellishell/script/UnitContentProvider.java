/*
 * Feeds the unit table from the List set as the viewer's input, as a flat list: getElements copies
 * that list into an array, and every tree query reports no children and no parent.
 */
package t3.eldanex.gui.intellishell.script;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content of the unit table: the tab's live list of units, without children.
 */
class UnitContentProvider implements ITreeContentProvider {

    UnitContentProvider(IntelliShellScriptTab o) {
        owner = o;
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // The input must be a List, or the cast fails.
        return ((List) inputElement).toArray();
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return null;
    }

    @Override
    public boolean hasChildren(Object element) {
        return false;
    }

    final IntelliShellScriptTab owner;
}
