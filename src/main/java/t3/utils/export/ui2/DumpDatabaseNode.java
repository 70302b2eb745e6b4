package t3.utils.export.ui2;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.TriState;

/**
 * Group node whose getChildren returns the live, mutable child list itself.
 */
public class DumpDatabaseNode extends DumpTreeNode {
    private final List<DumpTreeNode> children = new ArrayList<>();

    public DumpDatabaseNode(String databaseName, TriState state, Path path) {
        super(databaseName, state);
        setPath(path);
    }

    @Override
    public List<DumpTreeNode> getChildren() {
        return children;
    }

    protected void addChild(DumpCollectionNode child) {
        children.add(child);
    }

    /** The collection nodes; children are only ever added as such. */
    public List<DumpCollectionNode> getCollections() {
        return children.stream().map(DumpCollectionNode.class::cast).collect(Collectors.toList());
    }
    /**
     * Updates {@code this} action's state based on the states of its child nodes.
     * If all children have the same state, this method sets the current state
     * to the uniform state. Otherwise, it sets the state to {@link TriState#MIDDLE}.
     * If there are no children, the method does nothing.
     */
    public void refreshState() {
        // For example, children in states A, A, B give two distinct states, so the result is
        // MIDDLE.
        List<TriState> states = getChildren().stream()
                .map(DumpTreeNode::getState)
                .distinct()
                .collect(Collectors.toList());

        if (states.size() == 1) {
            setState(states.get(0));
        } else if (states.size() > 1) {
            setState(TriState.MIDDLE);
        }
    }
}
