/*
 * Builds the path bar items for the inspector: refresh turns the chain of nodes from getPath into
 * ChoiceItems with names, type icons and probability tooltips, marks the shown node and notifies
 * listeners with onItemChanged. updatePath keeps the longer previous path when the new one is its
 * prefix, so after moving back to an ancestor the deeper items stay on the bar. select only
 * changes the marked item and fires onItemsChanged.
 */
package app.chart.view;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import app.utils.docsview.TreeTypeIcons;
import t3.utils.gui.chart.style.fx.convert.ImageConverter;
import t3.f.analysis.DocumentField;
import t3.f.analysis.FieldNode;
import t3.f.analysis.TypedFieldNode;

/**
 * Provides a tree of nodes to select from.
 */
class NodeTreeModel implements ChoiceModel {
    /**
     * Raw HashSet, so a listener added twice is notified once and notification order is not fixed.
     */
    private final Set listeners;
    final InspectorPanel owner;
    private List nodes;
    private ChoiceItem selected;
    /**
     * Last full path shown; it can be longer than the current node's path.
     */
    private final List path;

    NodeTreeModel(InspectorPanel owner) {
        this.owner = owner;
        listeners = new HashSet();
        nodes = Collections.emptyList();
        path = new ArrayList();
    }

    @Override
    public List getItems() {
        return Collections.unmodifiableList(nodes);
    }

    public int getIndent() {
        return 10;
    }

    @Override
    public Optional getSelected() {
        return Optional.ofNullable(selected);
    }

    @Override
    public void select(ChoiceItem selected) {
        // Identity check; reselecting the current item sends no notification.
        if (selected == this.selected) {
            return;
        }
        this.selected = selected;
        notifyListeners((Consumer<ModelListener>) ModelListener::onItemsChanged);
    }

    private void notifyListeners(Consumer consumer) {
        listeners.forEach(consumer);
    }

    @Override
    public void addListener(ModelListener listener) {
        listeners.add(listener);
    }

    /**
     * @param distribution Node whose path provides the items of the tree; it becomes the selected item.
     */
    public void refresh(FieldNode distribution) {
        // Exactly two decimals, so a ratio of 0.1234 formats as 12.34% in the default locale.
        final NumberFormat percenter = NumberFormat.getPercentInstance();
        final List items = new ArrayList();
        percenter.setMinimumFractionDigits(2);
        percenter.setMaximumFractionDigits(2);
        updatePath(distribution.getPath());
        for (int nodeId = 0; nodeId < path.size(); nodeId++) {
            final ChoiceItem choiceItem;
            final FieldNode current = (FieldNode) path.get(nodeId);
            if (current instanceof DocumentField) {
                final DocumentField node = (DocumentField) path.get(nodeId);
                choiceItem = new ChoiceItem(InspectorPanel.shorten(node.getName()));
                final String desc;
                if (node.isRoot()) {
                    desc = "This is the root document.";
                } else {
                    // The in-parent probability line is left out when the parent is the root.
                    desc = "Path: '" + InspectorPanel.shorten(node.getFullPath()) + "'\n"
                            + (node.getParentField().isRoot() ? ""
                            : "Probability inside parent '" + InspectorPanel.shorten(node.getParentField().getName())
                            + "':" + percenter.format(node.getParentRatio()) + "\n")
                            + "Global Probability: " + percenter.format(node.getRatio()) + "\n";
                }
                choiceItem.setTooltip(desc);
            } else if (current instanceof TypedFieldNode) {
                final TypedFieldNode typeNode = (TypedFieldNode) current;
                final DocumentField node = typeNode.findObjectAncestor();
                // Type nodes whose object ancestor is the root get no item on the bar.
                if (node.isRoot()) {
                    continue;
                }
                choiceItem = new ChoiceItem();
                TreeTypeIcons.getInstance().iconFor(typeNode.getType())
                        .ifPresent(i -> choiceItem.setImage(ImageConverter.toFxImage(i.getImageData(), null)));
                // Global probability is the type ratio times the object's ratio, e.g. 0.5 × 0.8 =
                // 0.4, shown as 40.00%.
                choiceItem.setTooltip("Path: '" + InspectorPanel.shorten(node.getFullPath()) + "' (" + typeNode.getTypeName()
                        + ")\nProbability for '" + InspectorPanel.shorten(node.getName()) + "' being of type '"
                        + typeNode.getTypeName() + "': " + percenter.format(typeNode.getRatio2())
                        + "\nGlobal Probability: "
                        + percenter.format(typeNode.getRatio2() * node.getRatio()));
            } else {
                continue;
            }
            // If the shown node produced no item, selected keeps its previous value.
            if (current == distribution) {
                this.selected = choiceItem;
            }
            // The item carries its node so listeners can map a click back to it.
            choiceItem.setData(current);
            items.add(choiceItem);
        }
        this.nodes = Collections.unmodifiableList(items);
        notifyListeners((Consumer<ModelListener>) ModelListener::onItemChanged);
    }

    private void updatePath(List path) {
        // Nodes are compared by identity; old [root, a, b] with new [root, a] is kept, while new
        // [root, c] clears it.
        if (this.path.size() > path.size()
                && IntStream.range(0, path.size())
                .filter(idx -> path.get(idx) != this.path.get(idx)).findAny().isPresent()) {
            this.path.clear();
        }
        // Replaces the stored path when it is empty, no longer than the new one, or was cleared
        // above.
        if (this.path.size() <= path.size()) {
            this.path.clear();
            this.path.addAll(path);
        }
    }

}
