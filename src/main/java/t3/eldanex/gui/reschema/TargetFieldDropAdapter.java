package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;

import t3.eldanex.gui.reschema.model.DataNode;
import t3.eldanex.gui.reschema.model.FieldNode;

/**
 * Drops the fields dragged in the target tree before or after another field of the same parent,
 * keeping their order. The dragged fields are the editor's pending items.
 */
class TargetFieldDropAdapter extends ViewerDropAdapter
{
    final ReschemaEditor controller;

    TargetFieldDropAdapter(ReschemaEditor controller, Viewer viewer)
    {
        super(viewer);
        this.controller = controller;
    }

    @Override
    public boolean validateDrop(Object target, int operation, TransferData transferType)
    {
        if (!TextTransfer.getInstance().isSupportedType(transferType) || !(target instanceof FieldNode)
            || controller.pendingItems == null || controller.pendingItems.isEmpty()) {
            return false;
        }
        DataNode parent = ((FieldNode) target).getParentNode();
        for (Object item : controller.pendingItems) {
            if (!(item instanceof FieldNode) || ((FieldNode) item).getParentNode() != parent || item == target) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each dragged field gets the index it will have once the ones before it are moved, which is
     * what the editor's moveFields expects.
     */
    @Override
    public boolean performDrop(Object data)
    {
        FieldNode target = (FieldNode) getCurrentTarget();
        List<FieldNode> order = new ArrayList<>(target.getParentNode().getFields());
        int insertAt = order.indexOf(target) + (getCurrentLocation() == LOCATION_AFTER ? 1 : 0);
        List<Pair<FieldNode, Integer>> pairs = new ArrayList<>();
        for (Object item : controller.pendingItems) {
            FieldNode node = (FieldNode) item;
            int from = order.indexOf(node);
            order.remove(from);
            if (from < insertAt) {
                insertAt--;
            }
            order.add(insertAt, node);
            pairs.add(new Pair<>(node, insertAt));
            insertAt++;
        }
        controller.moveFields(pairs);
        return true;
    }
}
