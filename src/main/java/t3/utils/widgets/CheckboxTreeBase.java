package t3.utils.widgets;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import app.query.tree.AbstractChildListProvider;
import app.query.tree.TreeNode;
import app.sharing.ConnectionType;
import t3.eldanex.gui.reschema.CheckState;

/**
 * A {@link TreeWidget} with a check box on each row and the option column: checking a node checks
 * the nodes below it; a folder shows grey while only some of its nodes are checked.
 */
public abstract class CheckboxTreeBase extends TreeWidget {

    /** The kind of resources listed. */
    public final ConnectionType contentMode;

    protected CheckboxTreeBase(Composite parent, AbstractChildListProvider provider, ConnectionType contentMode) {
        super(parent, provider);
        this.contentMode = contentMode;
        checkboxViewer().addCheckStateListener(event -> setCheckState(event.getElement(),
                event.getChecked() ? CheckState.CHECKED : CheckState.UNCHECKED));
        viewer.setInput(provider.getItems());
    }

    @Override
    protected TreeViewer createViewer(Composite parent) {
        return new CheckboxTreeViewer(parent, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
    }

    @Override
    protected int getColumnCount() {
        return 2;
    }

    private CheckboxTreeViewer checkboxViewer() {
        return (CheckboxTreeViewer) viewer;
    }

    public boolean isChecked(Object element) {
        return checkboxViewer().getChecked(element) && !checkboxViewer().getGrayed(element);
    }

    /**
     * Checks or unchecks the node with the nodes below it, and updates the grey state of the nodes
     * above it.
     */
    public void setCheckState(Object node, CheckState state) {
        CheckboxTreeViewer checkboxes = checkboxViewer();
        checkboxes.setSubtreeChecked(node, state == CheckState.CHECKED);
        clearGrayed(node);
        if (state == CheckState.PARTIALLY_CHECKED) {
            checkboxes.setGrayChecked(node, true);
        }
        for (TreeNode parent = node instanceof TreeNode ? ((TreeNode) node).getParent() : null; parent != null; parent = parent.getParent()) {
            List<?> children = List.copyOf(parent.getChildren());
            boolean all = children.stream().allMatch(child -> checkboxes.getChecked(child) && !checkboxes.getGrayed(child));
            boolean any = children.stream().anyMatch(child -> checkboxes.getChecked(child) || checkboxes.getGrayed(child));
            checkboxes.setChecked(parent, any);
            checkboxes.setGrayed(parent, any && !all);
        }
        viewer.refresh();
    }

    /** Clears the grey of the node and of the nodes below it. */
    private void clearGrayed(Object node) {
        checkboxViewer().setGrayed(node, false);
        if (node instanceof TreeNode) {
            ((TreeNode) node).getChildren().forEach(this::clearGrayed);
        }
    }

    /** The checked nodes, folders included. */
    public List<TreeNode> getCheckedElements() {
        return Arrays.stream(checkboxViewer().getCheckedElements())
                .filter(element -> !checkboxViewer().getGrayed(element))
                .filter(TreeNode.class::isInstance)
                .map(TreeNode.class::cast)
                .toList();
    }
}
