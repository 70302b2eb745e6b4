/*
 * Keeps a three-state check model (checked, unchecked, partially checked) for the items of a
 * checkbox tree viewer, in an insertion-ordered map keyed by element, and mirrors it onto the
 * widget. Checking an item cascades its state down through its subtree and then recomputes each
 * ancestor from its children. Every such change ends with the listener receiving the whole map.
 * recordState only stores a value, so refreshAll or applyState must follow for the tree to show
 * it.
 */
package t3.eldanex.gui.reschema;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.widgets.SwtUtils;

public class CheckedTreeManager {
    private final CheckboxTreeViewer tree;
    /**
     * Single callback, never null, because the one-argument constructor passes a no-op.
     */
    private final Consumer<Map<Object, CheckState>> changeListeners;
    /**
     * LinkedHashMap keeps first-recorded order, which refreshAll follows; keys are the viewer's
     * elements, the same objects the tree items return from getData.
     */
    private final Map<Object, CheckState> checkStates = new LinkedHashMap<>();

    public CheckedTreeManager(CheckboxTreeViewer t) {
        this(t, (Consumer<Map<Object, CheckState>>) t1 -> {
        });
    }

    public CheckedTreeManager(CheckboxTreeViewer t, Consumer<Map<Object, CheckState>> listener) {
        this.changeListeners = listener;
        this.tree = t;
    }

    /**
     * Adds or overwrites the entry for item without touching the widget or notifying. applyState
     * and the ancestor pass only replace existing keys, so an element counts in the model only
     * once it has been recorded here.
     */
    public CheckState recordState(Object item, boolean isChecked) {
        CheckState state = isChecked ? CheckState.CHECKED : CheckState.UNCHECKED;
        checkStates.put(item, state);
        return state;
    }

    public void notifyChanged() {
        changeListeners.accept(checkStates);
    }

    /**
     * Check/Uncheck an item in the tree, affects all children.
     *
     * @param item      Item to check
     * @param isChecked Whether to check or uncheck
     */
    public void setChecked(Object item, boolean isChecked) {
        applyState(item, recordState(item, isChecked));
    }

    /**
     * Recursively checks/grays up and down in the tree specified item.
     *
     * @param item     The item to set check state on
     * @param newState The new state
     */
    public void applyState(Object item, CheckState newState) {
        // Resolves the element to its widget item; an element with no live item makes the whole
        // call a no-op, with no listener notification.
        final TreeItem jfaTreeItem = (TreeItem) this.tree.testFindItem(item);
        if (SwtUtils.isNullOrDisposed(jfaTreeItem)) {
            return;
        }

        final boolean isChecked = newState.equals(CheckState.CHECKED);

        // check/uncheck all children in the subtree...
        this.tree.setSubtreeChecked(item, isChecked);

        // Depth-first walk over the item and its descendants; replace leaves unrecorded elements
        // out of the map.
        Stack<TreeItem> tiStack = new Stack<>();
        tiStack.add(jfaTreeItem);

        while (!tiStack.empty()) {
            TreeItem stackItem = tiStack.pop();
            if (SwtUtils.isNullOrDisposed(stackItem)) {
                continue;
            }

            List<TreeItem> stackChildren = List.of((stackItem.getItems()));
            if (!stackChildren.isEmpty()) {
                tiStack.addAll(stackChildren);
            }

            checkStates.replace(stackItem.getData(), newState);
        }

        // Reuses the now empty stack to climb the ancestors; a top-level item pushes a null
        // parent, which the null-or-disposed check skips.
        tiStack.push(jfaTreeItem.getParentItem());

        while (!tiStack.empty()) {
            final TreeItem pi = tiStack.pop();
            if (SwtUtils.isNullOrDisposed(pi)) {
                continue;
            }

            // Derive the parent's state from the states of its children
            int checked = 0;
            int greyed = 0;

            // Children with no recorded state count as unchecked.
            for (TreeItem ti : pi.getItems()) {
                CheckState state = checkStates.get(ti.getData());
                if (state == CheckState.CHECKED) {
                    checked++;
                } else if (state == CheckState.PARTIALLY_CHECKED) {
                    greyed++;
                }
            }

            final Object treeData = pi.getData();
            // Example: three children, two CHECKED and one UNCHECKED, give checked=2 and greyed=0,
            // so neither the none nor the all branch matches and the parent becomes checked and
            // grayed (PARTIALLY_CHECKED); any partially checked child also forces this state.
            if (checked + greyed == 0) {
                this.tree.setChecked(treeData, false);
                this.tree.setGrayed(treeData, false);
                checkStates.replace(treeData, CheckState.UNCHECKED);
            } else if (checked == pi.getItems().length && greyed == 0) {
                this.tree.setChecked(treeData, true);
                this.tree.setGrayed(treeData, false);
                checkStates.replace(treeData, CheckState.CHECKED);
            } else {
                this.tree.setChecked(treeData, true);
                this.tree.setGrayed(treeData, true);
                checkStates.replace(treeData, CheckState.PARTIALLY_CHECKED);
            }

            // Push the next parent on the stack, if we aren't top level
            if (pi.getParentItem() != null) {
                tiStack.push(pi.getParentItem());
            }
        }

        this.tree.getTree().redraw();
        notifyChanged();
    }

    public void refreshAll() {
        for (Object key : checkStates.keySet()) {
            refreshItem(key);
        }
    }

    public void refreshItem(Object key) {
        final CheckState state;

        state = checkStates.get(key);

        switch (state) {
            case UNCHECKED:
                this.tree.setChecked(key, false);
                this.tree.setGrayed(key, false);
                break;

            case CHECKED:
                this.tree.setChecked(key, true);
                this.tree.setGrayed(key, false);
                break;

            case PARTIALLY_CHECKED:
                this.tree.setChecked(key, true);
                this.tree.setGrayed(key, true);
                break;
        }
    }
}
